/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls; members keep the shrunk names the app calls.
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
    public RectF q() {
        return contentRect;
    }

    /** The right edge of the content. */
    public float h() {
        return contentRect.right;
    }

    /** The height of the content. */
    public float i() {
        return contentRect.height();
    }

    /** Sets the lowest and highest horizontal zoom. */
    public void f(float minScaleX, float maxScaleX) {
        this.minScaleX = Math.max(minScaleX, 0.01f);
        this.maxScaleX = Math.max(maxScaleX, this.minScaleX);
    }

    /** The horizontal zoom within the limits. */
    public float limitScaleX(float scaleX) {
        return Math.max(minScaleX, Math.min(scaleX, maxScaleX));
    }

    /** Drag offset; kept, the minimal chart does not use it. */
    public void d(float offset) {
        this.dragOffsetX = offset;
    }
}
