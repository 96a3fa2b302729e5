/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * Draws the axis' label count of evenly spaced values, with grid lines, right of the content.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class YAxisRenderer extends Renderer {

    protected final YAxis yAxis;
    protected final Transformer transformer;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint();

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer transformer) {
        super(viewPortHandler);
        this.yAxis = yAxis;
        this.transformer = transformer;
    }

    public void renderAxisLabels(Canvas canvas, float yMin, float yMax, float density) {
        if (!yAxis.isEnabled()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        labelPaint.setColor(yAxis.getTextColor());
        labelPaint.setTextSize(yAxis.getTextSize() * density);
        gridPaint.setColor(yAxis.getGridColor());
        int count = yAxis.getLabelCount();
        for (int i = 0; i < count; i++) {
            float value = yMin + (yMax - yMin) * i / (count - 1);
            float y = transformer.yToPixel(value);
            if (yAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            }
            canvas.drawText(yAxis.getFormattedLabel(value), content.right + 2f, y, labelPaint);
        }
    }
}
