/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * Maps x indexes and values to pixels of the content area for the range the chart shows.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Shows x in [xMin, xMin + xRange] and values in [yMin, yMin + yRange]. */
    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        this.xMin = xMin;
        this.xRange = xRange <= 0 ? 1f : xRange;
        this.yMin = yMin;
        this.yRange = yRange <= 0 ? 1f : yRange;
    }

    public float xToPixel(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - xMin) / xRange * content.width();
    }

    public float yToPixel(float y) {
        RectF content = viewPortHandler.getContentRect();
        return content.bottom - (y - yMin) / yRange * content.height();
    }

    public float pixelToX(float px) {
        RectF content = viewPortHandler.getContentRect();
        return xMin + (px - content.left) / Math.max(content.width(), 1f) * xRange;
    }

    public float getXRange() {
        return xRange;
    }
}
