/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * mDecimals is the number of decimals of the labels. The setters whose real name the app's calls
 * do not show keep their shrunk names.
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

    public int mDecimals;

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
                : String.format(java.util.Locale.US, "%." + mDecimals + "f", value);
    }

    /** Label count; force is taken and ignored. */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
    }

    public void setPosition(YAxisLabelPosition position) {
        this.labelPosition = position;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void b(float width) {
    }

    public void d(boolean enabled) {
    }

    /** Dashed grid lines. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
