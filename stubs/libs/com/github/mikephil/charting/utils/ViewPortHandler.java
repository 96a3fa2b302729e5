/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * The content area of the chart and the limits of the horizontal zoom.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;
    private float dragOffsetX;

    public void setContent(float left, float top, float right, float bottom) {
        contentRect.set(left, top, right, bottom);
    }

    /** The content area. */
    public RectF getContentRect() {
        return contentRect;
    }

    /** The right edge of the content. */
    public float contentRight() {
        return contentRect.right;
    }

    /** The height of the content. */
    public float contentHeight() {
        return contentRect.height();
    }

    /** Sets the lowest and highest horizontal zoom. */
    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        this.minScaleX = Math.max(minScaleX, 0.01f);
        this.maxScaleX = Math.max(maxScaleX, this.minScaleX);
    }

    /** The horizontal zoom within the limits. */
    public float limitScaleX(float scaleX) {
        return Math.max(minScaleX, Math.min(scaleX, maxScaleX));
    }

    /** Drag offset; kept, the minimal chart does not use it. */
    public void setDragOffsetX(float offset) {
        this.dragOffsetX = offset;
    }
}
