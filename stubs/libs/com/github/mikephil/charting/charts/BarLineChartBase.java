/*
 * Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served by Maven Central),
 * written from the app's calls, under the library's real names; b(float), whose real member the
 * app's calls do not show, keeps its shrunk name.
 * The chart view: it keeps the data, the horizontal zoom and the visible x range, draws the data
 * and the axes' labels, and turns touches into drags, pinch zooms and taps that select an entry.
 * The protected fields are the ones subclasses set; mInfoPaint is the paint of the no-data text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected XAxis mXAxis;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected DataRenderer mRenderer;
    protected ChartHighlighter mHighlighter;
    protected YAxisRenderer mAxisRendererRight;
    protected XAxisRenderer mXAxisRenderer;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected Paint mInfoPaint;
    /**
     * This stub never draws the legend, unlike MPAndroidChart, whose chart draws it; getLegend
     * only hands it out so the legend's setters can be called.
     */
    protected Legend mLegend;
    protected T mData;

    private String noDataText = "No chart data available.";
    /**
     * Stored but never drawn here, whereas MPAndroidChart draws the description text on the chart.
     */
    private String description = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    /**
     * The fields pinchZoom, scaleYEnabled, highlightPerDrag, doubleTapToZoom, dragDeceleration,
     * drawGridBackground, drawBorders, logEnabled, unbindEnabled and highlightFullBar are only
     * stored, and this stub never reads them, whereas MPAndroidChart acts on them, for example
     * with double-tap zoom, fling after a drag, a grid background, borders and highlighting while
     * dragging.
     */
    private boolean pinchZoom;
    private boolean autoScaleMinMax;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean doubleTapToZoom = true;
    private boolean dragDeceleration = true;
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private boolean logEnabled;
    private boolean unbindEnabled;
    private boolean highlightFullBar;

    /** The horizontal zoom: 1 shows every x label. */
    private float scaleX = 1f;
    /** The lowest x value shown. */
    private float offsetX;

    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;

    private ChartTouchListener.ChartGesture lastGesture = ChartTouchListener.ChartGesture.NONE;
    private float touchStartX;
    private float touchStartY;
    private float lastTouchX;
    private float startSpan;
    private boolean moved;

    public BarLineChartBase(Context context) {
        super(context);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Sets up the axes, view port, renderers and paints; subclasses add their data renderer. */
    protected void init() {
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mXAxis = new XAxis();
        mLegend = new Legend();
        mViewPortHandler = new ViewPortHandler();
        mAnimator = new ChartAnimator();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mHighlighter = new ChartHighlighter(this);
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * getResources().getDisplayMetrics().density);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        notifyDataSetChanged();
    }

    /** Clears the data. */
    public void clear() {
        mData = null;
        highlighted = null;
        scaleX = 1f;
        offsetX = 0f;
        invalidate();
    }

    /** Recomputes after the data changed and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
            offsetX = limitOffset(offsetX);
        }
        invalidate();
    }

    /** Zooms by the factors, keeping the x value under pixel x where it is. */
    public void zoom(float scaleXFactor, float scaleYFactor, float x, float y) {
        if (mData == null) {
            return;
        }
        float xValue = getTransformer().pixelToX(x);
        float fraction = (x - mViewPortHandler.getContentRect().left) / Math.max(mViewPortHandler.getContentRect().width(), 1f);
        // Only the horizontal scale changes here: scaleYFactor and y are taken and ignored, unlike
        // MPAndroidChart, which zooms both axes.
        scaleX = mViewPortHandler.limitScaleX(scaleX * scaleXFactor);
        offsetX = limitOffset(xValue - fraction * visibleXRange());
        invalidate();
    }

    /** After entries were put in front of the data: moves the view by that share of the x labels, so it keeps showing the same entries. */
    public void b(float ratio) {
        if (mData == null) {
            return;
        }
        offsetX = limitOffset(offsetX + ratio * mData.getXValCount());
        invalidate();
    }

    public int getLowestVisibleXIndex() {
        return (int) Math.max(0, Math.ceil(offsetX));
    }

    public int getHighestVisibleXIndex() {
        int count = mData == null ? 0 : mData.getXValCount();
        return (int) Math.max(0, Math.min(count - 1, Math.floor(offsetX + visibleXRange())));
    }

    /** Maps x indexes and values to pixels for what is shown now. */
    public Transformer getTransformer() {
        prepareTransformers();
        return mAxisRight.isEnabled() || !mAxisLeft.isEnabled() ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /** Sets the transformers to the x range shown and its value range; returns that value range. */
    private float[] prepareTransformers() {
        float yMin = 0f;
        float yMax = 1f;
        if (mData != null) {
            float[] minMax = autoScaleMinMax ? mData.getMinMax(getLowestVisibleXIndex(), getHighestVisibleXIndex())
                    : new float[]{mData.getYMin(), mData.getYMax()};
            float space = (minMax[1] - minMax[0]) * 0.05f;
            if (space == 0f) {
                space = Math.max(Math.abs(minMax[0]) * 0.01f, 0.01f);
            }
            yMin = minMax[0] - space;
            yMax = minMax[1] + space;
        }
        mLeftAxisTransformer.prepare(offsetX, visibleXRange(), yMin, yMax - yMin);
        mRightAxisTransformer.prepare(offsetX, visibleXRange(), yMin, yMax - yMin);
        return new float[]{yMin, yMax};
    }

    private float visibleXRange() {
        int count = mData == null ? 1 : Math.max(mData.getXValCount(), 1);
        return count / mViewPortHandler.limitScaleX(scaleX);
    }

    private float limitOffset(float offset) {
        int count = mData == null ? 0 : mData.getXValCount();
        return Math.max(0f, Math.min(offset, count - visibleXRange()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float density = getResources().getDisplayMetrics().density;
        // The content area gets fixed margins in dp, while MPAndroidChart measures the axis labels
        // and legend to set its offsets.
        mViewPortHandler.setContent(4 * density, 8 * density, w - (mAxisRight.isEnabled() ? 48 : 4) * density,
                h - (mXAxis.isEnabled() ? 20 : 4) * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = mViewPortHandler.getContentRect();
        if (mData == null || mData.getYValCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            return;
        }
        int fromX = getLowestVisibleXIndex();
        int toX = getHighestVisibleXIndex();
        float[] yRange = prepareTransformers();
        float density = getResources().getDisplayMetrics().density;
        // Only the right axis labels and the x labels are drawn, because the left axis has no
        // renderer in this stub; MPAndroidChart renders each enabled y axis.
        mAxisRendererRight.renderAxisLabels(canvas, yRange[0], yRange[1], density);
        mXAxisRenderer.renderAxisLabels(canvas, mData.getXVals(), fromX, toX, density);
        canvas.save();
        canvas.clipRect(content);
        if (mRenderer != null) {
            mRenderer.drawData(canvas, fromX, toX);
        }
        if (highlighted != null) {
            // The selection shows as one vertical line drawn with the no-data text's paint,
            // whereas in MPAndroidChart the data renderer draws the highlight.
            float x = getTransformer().xToPixel(highlighted.getXIndex());
            canvas.drawLine(x, content.top, x, content.bottom, mInfoPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = lastTouchX = event.getX();
                touchStartY = event.getY();
                moved = false;
                lastGesture = ChartTouchListener.ChartGesture.NONE;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, lastGesture);
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startSpan = span(event);
                    lastGesture = ChartTouchListener.ChartGesture.X_ZOOM;
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastGesture == ChartTouchListener.ChartGesture.X_ZOOM && event.getPointerCount() >= 2) {
                    float newSpan = span(event);
                    if (scaleXEnabled && startSpan > 0f && newSpan > 0f) {
                        float factor = newSpan / startSpan;
                        zoom(factor, 1f, (event.getX(0) + event.getX(1)) / 2f, event.getY(0));
                        startSpan = newSpan;
                        if (gestureListener != null) {
                            gestureListener.onChartScale(event, factor, 1f);
                        }
                    }
                } else if (event.getPointerCount() == 1) {
                    float distance = Math.abs(event.getX() - touchStartX) + Math.abs(event.getY() - touchStartY);
                    if (!moved && distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                        lastGesture = ChartTouchListener.ChartGesture.DRAG;
                    }
                    if (moved && dragEnabled) {
                        float pixelsPerX = mViewPortHandler.getContentRect().width() / visibleXRange();
                        offsetX = limitOffset(offsetX - (event.getX() - lastTouchX) / pixelsPerX);
                        lastTouchX = event.getX();
                        invalidate();
                        if (gestureListener != null) {
                            gestureListener.onChartTranslate(event, event.getX() - touchStartX, event.getY() - touchStartY);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    lastGesture = ChartTouchListener.ChartGesture.SINGLE_TAP;
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                    if (highlightPerTap) {
                        select(mHighlighter.getHighlight(event.getX(), event.getY()));
                    }
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, lastGesture);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, lastGesture);
                }
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        return Math.abs(event.getX(0) - event.getX(1));
    }

    /** Selects the highlight, or clears the selection when it is null or already selected. */
    private void select(Highlight h) {
        if (h == null || (highlighted != null && highlighted.getXIndex() == h.getXIndex())) {
            highlighted = null;
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlighted = h;
            Entry selected = mData.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex());
            Entry previous = h.getXIndex() > 0 ? mData.getDataSetByIndex(h.getDataSetIndex()).getEntryForXIndex(h.getXIndex() - 1) : null;
            if (previous == selected) {
                previous = null;
            }
            if (selectionListener != null && selected != null) {
                selectionListener.onValueSelected(previous, selected, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        this.gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        this.scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Fits the value range to the entries shown rather than to all. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDrag = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        this.highlightFullBar = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        this.dragDeceleration = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public void setUnbindEnabled(boolean enabled) {
        this.unbindEnabled = enabled;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }
}
