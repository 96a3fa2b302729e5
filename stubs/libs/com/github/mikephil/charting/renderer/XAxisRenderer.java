/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names.
 * Draws the x labels under the content, skipping as many as the axis says (or as fit).
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends Renderer {

    protected final XAxis xAxis;
    protected final Transformer transformer;
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer transformer) {
        super(viewPortHandler);
        this.xAxis = xAxis;
        this.transformer = transformer;
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void renderAxisLabels(Canvas canvas, List<String> xVals, int fromX, int toX, float density) {
        if (!xAxis.isEnabled() || xVals.isEmpty()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        labelPaint.setColor(xAxis.getTextColor());
        labelPaint.setTextSize(xAxis.getTextSize() * density);
        int step = xAxis.getLabelsToSkip() >= 0 ? xAxis.getLabelsToSkip() + 1
                : Math.max(1, (toX - fromX + 1) / 4);
        float y = content.bottom + labelPaint.getTextSize() + 2f;
        for (int i = fromX; i <= toX && i < xVals.size(); i += step) {
            float x = transformer.xToPixel(i);
            if (x >= content.left && x <= content.right) {
                canvas.drawText(xVals.get(i), x, y, labelPaint);
            }
        }
    }
}
