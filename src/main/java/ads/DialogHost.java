/*
 * Declares the single call a countdown-gated dialog must provide.
 */
package ads;

/**
 * A dialog that hides its close button behind a countdown.
 */
public interface DialogHost {
    void startCountdown();
}
