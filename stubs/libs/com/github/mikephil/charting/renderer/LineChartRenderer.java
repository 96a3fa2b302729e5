/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * Draws each line data set as a polyline.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    protected final LineChart chart;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        renderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Only a straight polyline is drawn for each set: unlike the library's renderer, there are no
     * circles, fill or cubic curves, and the animator's phase is ignored.
     */
    @Override
    public void drawData(Canvas canvas, int fromX, int toX) {
        LineData data = chart.getLineData();
        Transformer transformer = chart.getTransformer();
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean started = false;
            for (Entry e : set.getYVals()) {
                if (e.getXIndex() < fromX - 1 || e.getXIndex() > toX + 1) {
                    continue;
                }
                float x = transformer.xToPixel(e.getXIndex());
                float y = transformer.yToPixel(e.getVal());
                if (started) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    started = true;
                }
            }
            renderPaint.setColor(set.getColor());
            renderPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, renderPaint);
        }
    }
}
