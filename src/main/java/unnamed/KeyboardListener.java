package unnamed;

/**
 * Told when the soft keyboard of an activity shows or hides.
 */
public interface KeyboardListener {
    void onKeyboardChanged(boolean isShow);
}
