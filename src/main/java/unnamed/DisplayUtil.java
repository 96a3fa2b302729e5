/*
 * Converts dp and sp to pixels with the display metrics of the application or a given context, and
 * reports the screen size and the pixel width of text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

import com.talrivex.magnifier.App;

/**
 * dp/sp 转 px, 屏幕尺寸
 */
public class DisplayUtil {

    /**
     * Uses the application context, so it can be called without an Activity.
     */
    public static float dpToPx(float dp) {
        return dpToPx(dp, App.getContext());
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(int sp) {
        // sp also scales with the user's font-size setting, so the same sp can give more pixels
        // than dp.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.getContext().getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return App.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return App.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getTextWidth(Paint paint, String text) {
        // The float width is cut toward zero: 42.7 px becomes 42.
        return (int) paint.measureText(text);
    }
}
