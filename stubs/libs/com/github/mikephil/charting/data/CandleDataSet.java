/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * The style setters that the minimal drawing does not use are taken and ignored; those whose real
 * name the app's calls do not show keep their shrunk names.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

public class CandleDataSet extends DataSet<CandleEntry> {

    private int increasingColor = Color.RED;
    private int decreasingColor = Color.GREEN;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    public int getIncreasingColor() {
        return increasingColor;
    }

    public int getDecreasingColor() {
        return decreasingColor;
    }

    public void setIncreasingColor(int color) {
        this.increasingColor = color;
    }

    public void setDecreasingColor(int color) {
        this.decreasingColor = color;
    }

    @Override
    protected float low(CandleEntry e) {
        return e.getLow();
    }

    @Override
    protected float high(CandleEntry e) {
        return e.getHigh();
    }

    public void l(int color) {
    }

    public void b(float width) {
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
    }

    public void a(int color) {
    }

    public void e(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    public void a(float space) {
    }

    public void b(boolean enabled) {
    }

    public void a(boolean enabled) {
    }

    public void setColor(int color) {
    }

    public void k(boolean enabled) {
    }

    public void f(float width) {
    }
}
