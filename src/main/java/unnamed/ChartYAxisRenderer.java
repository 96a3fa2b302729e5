/*
 * Passes the view port, y axis and transformer straight to MPAndroidChart's YAxisRenderer and adds
 * no drawing of its own, so the axis follows the library's defaults.
 */
package unnamed;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The y-axis renderer of the trend and k-line charts.
 */
public class ChartYAxisRenderer extends YAxisRenderer {

    public ChartYAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer transformer) {
        super(viewPortHandler, yAxis, transformer);
    }
}
