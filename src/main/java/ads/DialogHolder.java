/*
 * Keeps one process-wide DialogHost in a static, mutable field.
 */
package ads;

/**
 * Holds the dialog that claimed the screen first; the first NativeAdDialog created sets it.
 */
public class DialogHolder {
    public static DialogHost current;
}
