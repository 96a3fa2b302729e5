/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * Turns a touch point into the highlight of the nearest x index of the last data set.
 */
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.BarLineChartBase;

public class ChartHighlighter {

    protected final BarLineChartBase chart;

    public ChartHighlighter(BarLineChartBase chart) {
        this.chart = chart;
    }

    /** Null when the chart has no entries. */
    public Highlight getHighlight(float x, float y) {
        if (chart.getData() == null || chart.getData().getYValCount() == 0) {
            return null;
        }
        int xIndex = Math.round(chart.getTransformer().pixelToX(x));
        xIndex = Math.max(0, Math.min(xIndex, chart.getData().getXValCount() - 1));
        return new Highlight(xIndex, chart.getData().getDataSetCount() - 1);
    }
}
