/*
 * Lets a caller attach its own behavior to a dialog's close button.
 */
package ads.dialog;

import android.widget.Button;

/**
 * Handed in by the dialog's caller, which decides what the close button does beyond dismissing.
 */
public interface ClosePolicy {
    void attach(Button closeButton);
}
