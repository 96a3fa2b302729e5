/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * The style setters that the minimal drawing does not use are taken and ignored; those whose real
 * name the app's calls do not show keep their shrunk names.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /** Line colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Line width. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /** Dashed highlight line. */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }

    public void g(int color) {
    }

    public void c(float size) {
    }

    public void d(boolean enabled) {
    }

    public void b(float width) {
    }

    public void g(boolean enabled) {
    }

    public void b(int color) {
    }

    public void f(float size) {
    }

    public void b(boolean enabled) {
    }

    public void h(boolean enabled) {
    }
}
