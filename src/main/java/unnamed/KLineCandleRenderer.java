/*
 * A candle-stick renderer for the k-line chart; it passes the chart, its animator and its viewport
 * handler straight to the library renderer and changes none of its drawing.
 */
package unnamed;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.renderer.CandleStickChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The candle renderer of the k-line chart.
 */
public class KLineCandleRenderer extends CandleStickChartRenderer {

    public KLineCandleRenderer(CandleStickChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
