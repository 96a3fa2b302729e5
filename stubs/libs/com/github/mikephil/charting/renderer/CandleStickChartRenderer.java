/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * Draws each candle as a shadow line from low to high and a filled body from open to close.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CandleStickChartRenderer extends DataRenderer {

    protected final CandleStickChart chart;

    public CandleStickChartRenderer(CandleStickChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
        renderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Unlike the library's renderer, this one ignores the animator's phase and the set's shadow
     * width, so every shadow is drawn 1 pixel wide.
     */
    @Override
    public void drawData(Canvas canvas, int fromX, int toX) {
        Transformer transformer = chart.getTransformer();
        float halfWidth = viewPortHandler.getContentRect().width() / transformer.getXRange() * 0.4f;
        for (CandleDataSet set : chart.getCandleData().getDataSets()) {
            for (CandleEntry e : set.getYVals()) {
                if (e.getXIndex() < fromX || e.getXIndex() > toX) {
                    continue;
                }
                float x = transformer.xToPixel(e.getXIndex());
                renderPaint.setColor(e.getClose() >= e.getOpen() ? set.getIncreasingColor() : set.getDecreasingColor());
                renderPaint.setStrokeWidth(1f);
                canvas.drawLine(x, transformer.yToPixel(e.getHigh()), x, transformer.yToPixel(e.getLow()), renderPaint);
                float top = transformer.yToPixel(Math.max(e.getOpen(), e.getClose()));
                float bottom = transformer.yToPixel(Math.min(e.getOpen(), e.getClose()));
                canvas.drawRect(x - halfWidth, top, x + halfWidth, Math.max(bottom, top + 1f), renderPaint);
            }
        }
    }
}
