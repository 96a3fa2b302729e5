/*
 * Horizontal LinearLayout of tab views that paints an underline beneath the selected tab, sliding
 * and recolouring it as a pager reports scroll progress through onPageScrolled. Indicator colours
 * come from a custom IndicatorColorizer when one is set. Otherwise they come from the default
 * colorizer, which cycles through an array of colours by position. After the indicator, a border
 * line spanning the full width is drawn at the bottom edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tab strip that draws an indicator under the selected tab and a thin border along the bottom.
 */
public class TabIndicatorView extends LinearLayout {

    private static final int DEFAULT_INITIAL_POSITION = 0;

    /**
     * Alpha given to the theme's foreground colour to make the bottom border colour.
     */
    private static final byte ALPHA = 38;

    private static final int DEFAULT_THICKNESS_DP = 3;
    private static final int DEFAULT_COLOR = 0xFF33B5E5;

    private final int bottomBorderColor;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final Paint selectedIndicatorPaint;
    private final int selectedIndicatorThickness;

    private final DefaultIndicatorColorizer defaultColorizer = new DefaultIndicatorColorizer();

    private int selectedPosition;
    private float positionOffset;

    private IndicatorColorizer customColorizer;

    public TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed because a LinearLayout without a background normally skips onDraw.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        bottomBorderColor = withAlpha(outValue.data, ALPHA);

        defaultColorizer.setColors(DEFAULT_COLOR);

        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        // Converts 3 dp to pixels; for example, at density 2.0 the indicator is 6 px tall.
        selectedIndicatorThickness = (int) (DEFAULT_THICKNESS_DP * density);
        selectedIndicatorPaint = new Paint();
    }

    public void setCustomTabColorizer(IndicatorColorizer customTabColorizer) {
        this.customColorizer = customTabColorizer;
        invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    /**
     * position is the tab the indicator starts from, and positionOffset is the fraction it has
     * moved toward the next tab; onDraw interpolates with both.
     */
    public void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final IndicatorColorizer colorizer = (customColorizer != null)
                ? customColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must be a valid child index here, or getChildAt returns null.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = colorizer.getIndicatorColor(selectedPosition);

            // Interpolates only while moving toward a tab that exists to the right. Example: at
            // offset 0.25, with the current tab spanning 0-100 and the next 100-220, left becomes
            // 25 and right becomes 130.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = colorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor is the first argument, so it gets weight positionOffset and the
                    // current colour gets 1 - positionOffset. The result is opaque, because
                    // blendColors builds it with Color.rgb.
                    color = blendColors(nextColor, color, positionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The indicator fills the bottom selectedIndicatorThickness pixels of the strip.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static int blendColors(int color1, int color2, float ratio) {
        // Mixes each channel linearly and truncates to int; for example, red 255 and 0 at ratio
        // 0.5 give 127.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Default selected indicator colorizer implementation.
     */
    static class DefaultIndicatorColorizer implements IndicatorColorizer {

        private int[] colors;

        private DefaultIndicatorColorizer() {}

        @Override
        public final int getIndicatorColor(int position) {
            // Modulo makes a shorter colour array repeat across tabs. An empty array throws
            // ArithmeticException, because the divisor is zero.
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            // Stores the passed array itself, not a copy.
            this.colors = colors;
        }

    }

    /**
     * Gives the indicator colour for the tab at a position.
     */
    public interface IndicatorColorizer {
        int getIndicatorColor(int position);
    }

}
