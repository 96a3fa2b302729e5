/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls; members keep the shrunk names the app calls.
 * t is the number of decimals of the labels.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public int t;

    private final AxisDependency dependency;
    private int labelCount = 6;
    private YAxisLabelPosition labelPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter formatter;

    public YAxis(AxisDependency dependency) {
        this.dependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return dependency;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public YAxisLabelPosition getLabelPosition() {
        return labelPosition;
    }

    /** The label text of a value, with the formatter when one is set. */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this)
                : String.format(java.util.Locale.US, "%." + t + "f", value);
    }

    /** Label count; force is taken and ignored. */
    public void a(int count, boolean force) {
        this.labelCount = Math.max(2, count);
    }

    public void a(YAxisLabelPosition position) {
        this.labelPosition = position;
    }

    public void a(YAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void b(float width) {
    }

    public void d(boolean enabled) {
    }

    /** Dashed grid lines. */
    public void a(float lineLength, float spaceLength, float phase) {
    }
}
