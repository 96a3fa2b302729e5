package unnamed;

import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Selects only for touches inside the chart's content area; a touch on the axis labels selects
 * nothing.
 */
public class HighlightRenderer extends ChartHighlighter {

    private final RectF contentRect;

    public HighlightRenderer(BarLineChartBase chart, RectF contentRect) {
        super(chart);
        this.contentRect = contentRect;
    }

    @Override
    public Highlight getHighlight(float x, float y) {
        if (!contentRect.contains(x, y)) {
            return null;
        }
        return super.getHighlight(x, y);
    }
}
