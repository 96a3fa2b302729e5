/*
 * Shared scale and color constants. GRAY_BLUE, GRAY_LIGHT and GRAY_MUTED hold one value, as do
 * PRIMARY_BLUE and ACCENT_BLUE, so any one of them can be changed without affecting the others.
 */
package unnamed;

import android.graphics.Color;

public class ColorConfig {

    public static final float DEFAULT_SCALE = 1;

    public static class ColorPalette {
        public static final int WHITE = Color.WHITE;
        public static final int PRIMARY_BLUE = Color.parseColor("#2f8ee1");
        public static final int GRAY_BLUE = Color.parseColor("#6b85a6");
        public static final int GRAY_LIGHT = Color.parseColor("#6b85a6");
        public static final int ACCENT_BLUE = Color.parseColor("#2f8ee1");
        public static final int GRAY_MUTED = Color.parseColor("#6b85a6");
        public static final int DARK_BLUE = Color.parseColor("#264874");
    }
}
