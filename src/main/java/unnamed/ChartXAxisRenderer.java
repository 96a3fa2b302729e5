/*
 * Passes the view port, x axis and transformer straight to MPAndroidChart's XAxisRenderer and adds
 * no drawing of its own, so the axis follows the library's defaults.
 */
package unnamed;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The x-axis renderer of the trend and k-line charts.
 */
public class ChartXAxisRenderer extends XAxisRenderer {

    public ChartXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
        super(viewPortHandler, xAxis, transformer);
    }
}
