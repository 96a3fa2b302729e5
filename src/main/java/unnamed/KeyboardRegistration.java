/*
 * Holds the root view and the global-layout listener that KeyboardWatcher added to it. unregister
 * removes the listener from the root's current view tree observer and clears the field, so a
 * second call does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A listener that KeyboardWatcher attached to an activity's layout; unregister detaches it.
 */
public class KeyboardRegistration {

    private final View root;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    KeyboardRegistration(View root, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        this.root = root;
        this.layoutListener = layoutListener;
    }

    public void unregister() {
        if (layoutListener != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }
}
