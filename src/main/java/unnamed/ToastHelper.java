/*
 * Shows messages through two reused, lazily built toasts with custom layouts, both placed
 * bottom-center at a dp offset. The gravity toast serves plain short or long messages and the
 * order toast carries an optional success marker; all of it lives in static fields created with
 * App.getContext() on first use. The order toast is shown with LENGTH_LONG and cancelled by a
 * Handler after 3000 ms, and each new order message first removes the pending cancel so the timer
 * restarts. The Handler is built at class load with the loading thread's Looper, so that thread
 * must have one, normally the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.magnifier.App;
import com.yy.qihuo.R;

public class ToastHelper {
    private static Toast orderToast;
    private static TextView orderMessage;
    private static TextView succeedView;
    private static Handler handler = new Handler();
    /**
     * Cancels the order toast; it is posted only by showToastDelayed, after configureOrderToast
     * has created orderToast.
     */
    private static Runnable hideOrderToast = new Runnable() {
        @Override
        public void run() {
            orderToast.cancel();
        }
    };

    /**
     * 屏幕默认底部 －> 上 100dp显示
     */
    public static void showGravityToast(String message) {
        // Null or empty text shows nothing; the toast sits 100 dp above the bottom.
        if (!TextUtils.isEmpty(message)) prepareGravityToast(message, Toast.LENGTH_SHORT, 100).show();
    }

    public static void showGravityToastRes(int messageId) {
        prepareGravityToastRes(messageId, Toast.LENGTH_SHORT, 100).show();
    }


    /**
     * 屏幕默认底部 －> 上 100dp显示
     */
    public static void showOrderToast(String message) {
        // Same placement as showGravityToast but LENGTH_LONG, on the shared gravity toast rather
        // than the order toast.
        if (!TextUtils.isEmpty(message)) prepareGravityToast(message, Toast.LENGTH_LONG, 100).show();
    }

    public static void showOrderToastRes(int messageId) {
        prepareGravityToastRes(messageId, Toast.LENGTH_LONG, 100).show();
    }

    /**
     * 展示3秒，并加下成功的标志
     * @param message
     */
    public static void showSucceedOrderToast(String message) {
        // Shows the success marker; showOrderToastWithStatus places the toast 150 dp up and hides
        // it after 3000 ms.
        showOrderToastWithStatus(message, true);
    }

    public static void showOrderToastWithStatus(String message, boolean hasSucceedTag) {
        if (!TextUtils.isEmpty(message))
            showToastDelayed(configureOrderToast(message, 150, hasSucceedTag), 3000);
    }

    private static TextView gravityMessage;
    private static Toast gravityToast;

    /**
     * configureGravityToast must run before setText because it is what first assigns
     * gravityMessage.
     */
    private static Toast prepareGravityToast(CharSequence message, int duration, int offsetFromBottomInDp) {
        configureGravityToast(duration, offsetFromBottomInDp);
        gravityMessage.setText(message);
        return gravityToast;
    }

    @Deprecated
    public static void showGravityToastAtView(CharSequence message, View targetView) {
        if (!TextUtils.isEmpty(message)) {
            final int[] xy = new int[2];
            targetView.getLocationInWindow(xy);
            // The view's bottom edge in window coordinates, its top y plus its height, is passed
            // as the bottom offset.
            prepareGravityToast(message, Toast.LENGTH_SHORT, xy[1] + targetView.getHeight()).show();
        }
    }

    public static void showGravityToastResAtView(int messageId, View targetView) {
        final int[] xy = new int[2];
        targetView.getLocationInWindow(xy);
        prepareGravityToastRes(messageId, Toast.LENGTH_SHORT, xy[1] + targetView.getHeight()).show();
    }


    private static Toast prepareGravityToastRes(int messageId, int duration, int offsetFromBottomInDp) {
        configureGravityToast(duration, offsetFromBottomInDp);
        gravityMessage.setText(messageId);
        return gravityToast;
    }

    /**
     * The layout is inflated only once; duration and position are reset on every call because the
     * toast is shared.
     */
    private static void configureGravityToast(int duration, int offsetFromBottomInDp) {
        if (gravityToast == null) {
            gravityToast = new Toast(App.getContext());

            LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.gravity_toast_layout, null);

            gravityMessage = (TextView) layout.findViewById(android.R.id.message);

            gravityToast.setView(layout);
            gravityToast.setMargin(0, 0);
        }
        gravityToast.setDuration(duration);
        gravityToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, (int) DisplayUtil.dpToPx(offsetFromBottomInDp));
    }

    private static Toast configureOrderToast(String message, int offsetFromBottomInDp, boolean isSucceed) {
        if (orderToast == null) {
            orderToast = new Toast(App.getContext());
            LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.order_toast_layout, null);
            orderMessage = (TextView) layout.findViewById(R.id.succeed_message);
            succeedView = (TextView) layout.findViewById(R.id.tv_successful);
            orderToast.setView(layout);
            orderToast.setDuration(Toast.LENGTH_LONG);
            orderToast.setMargin(0, 0);
        }

        // Removing the pending hide keeps an earlier message's timer from cancelling this new one
        // early.
        handler.removeCallbacks(hideOrderToast);
        if (isSucceed) {
            succeedView.setVisibility(View.VISIBLE);
        } else {
            succeedView.setVisibility(View.GONE);

        }
        orderMessage.setText(message);
        orderToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 1, (int) DisplayUtil.dpToPx(offsetFromBottomInDp));
        return orderToast;
    }

    /**
     * The toast is shown first and the cancel posted after delayDuration ms, cutting the display
     * short of the toast's own duration when that is longer.
     */
    private static void showToastDelayed(Toast showToast, int delayDuration) {
        showToast.show();
        handler.postDelayed(hideOrderToast, delayDuration);
    }

}
