package unnamed;

import android.util.TypedValue;

import com.talrivex.magnifier.App;

/**
 * dp/sp 转 px
 */
public class DisplayUtil {

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics());
    }

    public static float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.getContext().getResources().getDisplayMetrics());
    }
}
