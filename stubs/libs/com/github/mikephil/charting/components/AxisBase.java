/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * The setter whose real name the app's calls do not show keeps its shrunk name.
 * What the minimal drawing uses is kept: enabled, text colour and size, grid and line colours.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {

    protected boolean enabled = true;
    protected int textColor = Color.BLACK;
    protected float textSize = 10f;
    protected int gridColor = Color.GRAY;
    protected boolean drawGridLines = true;
    protected int axisLineColor = Color.GRAY;
    protected float axisLineWidth = 1f;

    public boolean isEnabled() {
        return enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getGridColor() {
        return gridColor;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** Enabled. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Text colour. */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    /** Grid colour. */
    public void setGridColor(int color) {
        this.gridColor = color;
    }

    /** Draw grid lines. */
    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Axis line colour. */
    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    /** Axis line width. */
    public void setAxisLineWidth(float width) {
        this.axisLineWidth = width;
    }

    public void b(boolean enabled) {
    }
}
