/*
 * Line renderer for the trend chart that adds nothing to the chart library's LineChartRenderer and
 * passes the chart, animator and viewport straight through.
 */
package unnamed;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The line renderer of the trend chart.
 */
public class TrendLineRenderer extends LineChartRenderer {

    public TrendLineRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
