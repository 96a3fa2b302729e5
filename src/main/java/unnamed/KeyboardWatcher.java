package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's layout for the soft keyboard: it counts as shown while it covers more than
 * 15% of the content. The listener hears each change, not the state it starts in.
 */
public class KeyboardWatcher {

    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    public static KeyboardRegistration observe(Activity activity, final KeyboardListener listener) {
        final View root = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasShown;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                boolean shown = height - visible.height() > height * KEYBOARD_MIN_RATIO;
                if (shown != wasShown) {
                    wasShown = shown;
                    listener.onKeyboardChanged(shown);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new KeyboardRegistration(root, layoutListener);
    }
}
