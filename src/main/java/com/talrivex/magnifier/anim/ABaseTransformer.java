package com.talrivex.magnifier.anim;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {


    /**
     *
     * page代表被执行效果的 page 页面View
     * position代表该页面的位置标记位, -1代表page左侧划出屏幕，0表示中间，1表示右侧划出屏幕
     */
    @Override
    public void transformPage(View view, float position) {
        // The rotation, scale, pivot, translation and alpha setters used here need API 11, so on
        // older versions the pages are left untouched.
        if (Build.VERSION.SDK_INT >= 11) {

            // The order matters. The base step resets every property first, so the custom
            // transform and the extra effect start from neutral values on each frame.
            applyBaseTransform(view, position);

            applyCustomTransform(view, position);

            applyExtraEffect(view, position);

        }
    }

    /**
     * Implement this to do your fancy custom animation
     *
     * @param view
     *            the page to animate
     * @param position
     *            position of page
     */
    protected abstract void applyCustomTransform(View view, float position);

    /**
     * Whether pages that are fully off screen get alpha=0 and all pages
     * are disabled while transforming.
     *
     * @return true by default
     */
    protected boolean hasAlphaEffect() {
        return true;
    }

    /**
     * Whether the page keeps its translation instead of being shifted
     * back to the center.
     */
    protected boolean isTranslationFixed() {
        return false;
    }

    /**
     * Set some basic values to the current page before applying the custom
     * transform. This is useful when some values need to be reset at the
     * begining of each transform
     *
     * @param view
     *            the view to animate
     * @param position
     *            position of page
     */
    protected void applyBaseTransform(View view, float position) {
        float hiddenAlpha = 0.0f;
        float width = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // -width * position cancels the pager's own scroll offset, so the page stays in place. For
        // example, width 1080 and position 0.5 give translationX -540.
        view.setTranslationX(isTranslationFixed() ? 0.0f : -width * position);

        if (hasAlphaEffect()) {
            // A page at or beyond one full width off screen, with |position| >= 1, gets alpha 0.
            // With this effect on, the page is always disabled.
            view.setAlpha(position <= -1.0f || position >= 1.0f ? hiddenAlpha : 1.0f);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setAlpha(1);
        }
    }

    protected void applyExtraEffect(View view, float position) {

    }

    /**
     * This returns b only when a < b; otherwise, including when the two are equal, it returns a.
     */
    protected static final float maxOf(float a, float b) {
        return (a < b ? b : a);
    }

}
