/*
 * Draws a single price line over time on the charting library's LineChart and keeps its last point
 * live. init replaces the renderers and styles a right-only price axis, and setupChart, called by
 * users of the view, sets touch and zoom behaviour. setFloatingPrice compares the minute of each
 * new price with the last X label, rewriting the last point within the same minute and appending
 * one when the minute changes. When the price reaches the data's Y range edge and the newest point
 * is on screen, it sets the data again and calls zoomIn. zoomIn fits about DEFAULT_VISIBLE_POINTS
 * points at the right edge.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

import unnamed.AppConfig;
import unnamed.ChartXAxisRenderer;
import unnamed.ChartYAxisRenderer;
import unnamed.ColorConfig;
import unnamed.DateFormatter;
import unnamed.DecimalValueFormatter;
import unnamed.HighlightRenderer;
import com.github.mikephil.charting.data.LineData;
import unnamed.TrendLineRenderer;

/**
 * 描述：均线趋势图
 */
public class TrendView extends LineChart {

    /**
     * The zoom methods aim to show this many points; 400 points give a zoom factor of 4.
     */
    public static final float DEFAULT_VISIBLE_POINTS = 100.0F;

    public TrendView(Context context) {
        super(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void init() {
        super.init();
        mAxisRight.setTextColor(ColorConfig.ColorPalette.GRAY_LIGHT);
        mXAxis.setTextColor(ColorConfig.ColorPalette.GRAY_LIGHT);
        mAxisRight.setTextSize(8F);
        mXAxis.setTextSize(8F);
        // The line, highlight and axis renderers are replaced with the project's own classes; the
        // X-axis renderer uses the left-axis transformer.
        mRenderer = new TrendLineRenderer(this, mAnimator, mViewPortHandler);
        mHighlighter = new HighlightRenderer(this, mViewPortHandler.getContentRect());
        mAxisRendererRight = new ChartYAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new ChartXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mInfoPaint.setColor(ColorConfig.ColorPalette.GRAY_BLUE);
        initXAxis();
        initYAxis();
    }


    /**
     * Optional divisor in zoomIn that can raise the minimum X scale; null or 0 skips that step.
     */
    private Integer dayPoints;

    public void setDayPoints(Integer points) {
        dayPoints = points;
    }


    /**
     * Rebuilds the formatter with the new count, as initYAxis does for the default of 2.
     */
    public void setDecimals(int decimals) {
        mAxisRight.mDecimals = decimals;
        mAxisRight.setValueFormatter(new DecimalValueFormatter(mAxisRight.mDecimals));
    }


    @Override
    public void setNoDataText(String text) {
        super.setNoDataText(text);
        // Redraws so the new text shows even when the data is unchanged.
        postInvalidate();
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    private void initXAxis() {
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setDrawGridLines(false);
        mXAxis.setAxisLineColor(ColorConfig.ColorPalette.GRAY_MUTED);
        mXAxis.setAxisLineWidth(1f);
    }

    private void initYAxis() {
        mAxisLeft.setEnabled(false);
        mAxisRight.setGridColor(ColorConfig.ColorPalette.GRAY_MUTED);
        mAxisRight.setEnabled(true);
        // Forces exactly six evenly spaced price labels.
        mAxisRight.setLabelCount(6, true);
        mAxisRight.setDrawGridLines(true);
        mAxisRight.b(0.5f);
        mAxisRight.b(true);
        mAxisRight.setAxisLineColor(ColorConfig.ColorPalette.GRAY_MUTED);
        mAxisRight.setAxisLineWidth(1f);
        mAxisRight.d(false);
        mAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        mAxisRight.mDecimals = 2;
        mAxisRight.setValueFormatter(new DecimalValueFormatter(mAxisRight.mDecimals));

        mAxisRight.d(true);
        mAxisRight.enableGridDashedLine(10f, 5f, 0f);

    }


    /**
     * Nothing in this class calls it, so these settings apply only once a user of the view does;
     * the legend is disabled, so the data set's label is never drawn.
     */
    public void setupChart() {
        setDrawGridBackground(false);
        setDescription("");
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);
        setPinchZoom(true);
        setScaleYEnabled(true);
        setAutoScaleMinMaxEnabled(true);
        setHighlightPerDragEnabled(true);
        setHighlightPerTapEnabled(true);
        setDoubleTapToZoomEnabled(false);

        setLogEnabled(AppConfig.isDebug);

        Legend l = getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(false);
        setHardwareAccelerationEnabled(true);
    }


    /**
     * 创建一个线条集
     */
    public LineDataSet createLineDataSet(List<Entry> yVals) {
        LineDataSet set;

        set = new LineDataSet(yVals, "DataSet 1");
        set.enableDashedHighlightLine(5F, 0f, 0f);
        set.setColor(ColorConfig.ColorPalette.PRIMARY_BLUE);
        set.g(ColorConfig.ColorPalette.ACCENT_BLUE);
        set.setLineWidth(1.0f);
        set.c(9f);
        set.d(true);
        set.b(2F);
        set.g(false);
        set.b(ColorConfig.ColorPalette.ACCENT_BLUE);
        set.f(1f);
        set.b(false);
        set.h(false);
        return set;
    }

    /**
     * Every call widens the X scale limits, including the repeat call from setFloatingPrice, so
     * zoomIn must follow to narrow them again.
     */
    @Override
    public void setData(LineData data) {
        super.setData(data);
        mViewPortHandler.setMinMaxScaleX(0.01f, 1000f);
        setScaleXEnabled(true);
        notifyDataSetChanged();
    }

    /**
     * Example with 240 points: the limits become [1, 4.8] and the zoom factor is 2.4 about the
     * right edge. With dayPoints 120 the minimum becomes (240 / 120) * 2 = 4, giving [4, 4.8];
     * with dayPoints 300 the division gives 0 and the minimum stays 1.
     */
    public void zoomIn() {
        int allCount = getLineData().getXValCount();
        float visableCount = DEFAULT_VISIBLE_POINTS;
        mViewPortHandler.setMinMaxScaleX(1f, allCount / visableCount * 2);
        zoom(allCount / visableCount, 1f, mViewPortHandler.contentRight(), mViewPortHandler.contentHeight() / 2);

        mViewPortHandler.setDragOffsetX(1.2f);

        if (dayPoints != null && dayPoints != 0) {
            // Integer division, so the quotient is truncated before doubling.
            float multiple = (allCount / (dayPoints)) * 2;
            if (multiple > 1) {
                mViewPortHandler.setMinMaxScaleX(multiple, (allCount / visableCount * 2));
            }

        }
        postInvalidateDelayed(20);

    }

    /**
     * Like zoomIn, but without the dayPoints minimum or the delayed redraw; the pivot is
     * contentRight times scale.
     */
    public void zoomByScale(float scale) {
        int allCount = getLineData().getXValCount();
        float visableCount = DEFAULT_VISIBLE_POINTS;
        mViewPortHandler.setMinMaxScaleX(1f, allCount / visableCount * 2);
        zoom(allCount / visableCount, 1f, mViewPortHandler.contentRight() * scale, mViewPortHandler.contentHeight() / 2);

        mViewPortHandler.setDragOffsetX(1.2f);

    }

    private float lastFloatingPrice = -1;

    /**
     * Matches by minute: the time is formatted as HH:mm and compared with the last point's X
     * label, so the labels must use that format. If the last label is 10:31 and time falls in
     * 10:31, the last value is replaced; at 10:32 a point is appended at index pointCount.
     */
    public void setFloatingPrice(float floatingPrice, long time) {
        LineData lineData = getLineData();
        if (lineData != null) {

            // Only the first data set is updated; an empty set returns early, since there is no
            // last label to compare.
            LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByIndex(0);
            int pointCount = lineDataSet.getEntryCount();
            if (pointCount == 0) {
                return;
            }

            String formatTime = DateFormatter.formatDate(time, "HH:mm");
            if (formatTime.equals(lineData.getXVals().get(pointCount - 1))) {
                // 这里的判断应该是与分时图的最后一个点时间等时刻的更新
                lineDataSet.removeLast();
                lineDataSet.addEntry(new Entry(floatingPrice, pointCount - 1));
            } else {
                lineDataSet.addEntry(new Entry(floatingPrice, pointCount));
                // When the minute changes, a new point is appended at index pointCount and its
                // label is set to the new minute.
                if (lineData.getXVals().size() > pointCount) {
                    // Overwrites a label slot that already exists beyond the points; otherwise it
                    // grows the label list.
                    lineData.getXVals().set(pointCount, formatTime);
                } else {
                    lineData.getXVals().add(formatTime);
                }
                lastFloatingPrice = floatingPrice;
            }

            // A price at or past the data's current Y bounds refits the chart only when the
            // visible range reaches index pointCount. When older points are in view, the user
            // keeps that view and only gets a redraw.
            if (floatingPrice >= lineData.getYMax() || floatingPrice <= lineData.getYMin()) {
                if (getHighestVisibleXIndex() >= pointCount) {
                    setData(lineData);
                    zoomIn();
                } else {
                    postInvalidate();
                }
            } else {
                postInvalidate();
            }
        }
    }
}
