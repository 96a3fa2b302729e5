package unnamed;

/**
 * Told by BaseActivity.registerSoftKeyboardListener when the soft keyboard opens or closes.
 */
public interface SoftKeyboardListener {
    void onKeyboardShown();

    void onKeyboardHidden();
}
