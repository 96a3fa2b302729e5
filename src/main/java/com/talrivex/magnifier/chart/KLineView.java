/*
 * Draws candlesticks with a live last candle on the charting library's CandleStickChart. init
 * replaces the highlighter, candle and axis renderers and styles the axes. setupChart, which
 * callers must invoke themselves, sets touch and zoom behaviour. setData(xVals, yVals, serverTime)
 * and setLatestModel merge latestModel into the data, replacing the last candle when isSameTime
 * reports the same period and appending otherwise; latestModelAppended keeps setLatestModel from
 * merging twice. setFloatingPrice changes the close of that stored object and redraws, and zoomIn
 * or zoomByScale fit about MAX_VISIBLE_CANDLES candles in view.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.chart.KLineModel;

import java.util.List;

import unnamed.AppConfig;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import unnamed.ChartXAxisRenderer;
import unnamed.ChartYAxisRenderer;
import unnamed.ColorConfig;
import unnamed.DecimalValueFormatter;
import com.github.mikephil.charting.data.DataSet;
import unnamed.HighlightRenderer;
import unnamed.KLineCandleRenderer;

/**
 * 描述：k线
 */
public class KLineView extends CandleStickChart {

    /**
     * 可视区域的K线数据个数
     */
    public final static int MAX_VISIBLE_CANDLES = 50;
    /**
     * These bound the X scale in the zoom methods. With MAX_VISIBLE_CANDLES at 50, the scale can
     * range from a quarter of the fit scale (ZOOM_BASE / 50 = 4, about 200 candles visible) to
     * five times it (50 / ZOOM_STEP, about 10 candles).
     */
    public final static int ZOOM_STEP = 10;
    public final static int ZOOM_BASE = 200;

    public KLineView(Context context) {
        super(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Runs after the base init(), so these assignments replace whatever the base set up.
     */
    @Override
    protected void init() {
        super.init();
        mAxisRight.setTextColor(ColorConfig.ColorPalette.GRAY_LIGHT);
        mXAxis.setTextColor(ColorConfig.ColorPalette.GRAY_LIGHT);
        mAxisRight.setTextSize(8F);
        mXAxis.setTextSize(8F);
        mXAxis.setLabelsToSkip(10);
        // The highlighter and renderers are replaced with the project's own classes; the
        // right-axis renderer takes the right-axis transformer and the X-axis renderer the left
        // one.
        mHighlighter = new HighlightRenderer(this, mViewPortHandler.getContentRect());
        mRenderer = new KLineCandleRenderer(this, mAnimator, mViewPortHandler);
        mAxisRendererRight = new ChartYAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
        mXAxisRenderer = new ChartXAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mInfoPaint.setColor(ColorConfig.ColorPalette.GRAY_BLUE);// 暂时没数据时候文字的颜色
        setUnbindEnabled(true);
        initXAxis();
        initYAxis();
    }

    private void initXAxis() {
        mXAxis.setGridColor(ColorConfig.ColorPalette.GRAY_MUTED);
        mXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mXAxis.setDrawGridLines(false);
        mXAxis.b(true);
        mXAxis.f(true);
        mXAxis.setAxisLineColor(ColorConfig.ColorPalette.GRAY_MUTED);
        mXAxis.setAxisLineWidth(1f);

    }

    private void initYAxis() {
        // Only the right axis is drawn, and createCandleDataSet binds its data to that axis, so
        // the two must change together.
        mAxisLeft.setEnabled(false);
        mAxisRight.setEnabled(true);
        mAxisRight.setGridColor(ColorConfig.ColorPalette.GRAY_MUTED);
        // Forces exactly six evenly spaced price labels.
        mAxisRight.setLabelCount(6, true);
        mAxisRight.setDrawGridLines(true);
        mAxisRight.b(0.5f);
        mAxisRight.b(true);
        mAxisRight.setAxisLineColor(ColorConfig.ColorPalette.GRAY_MUTED);
        mAxisRight.setAxisLineWidth(1f);
        mAxisRight.d(false);
        mAxisRight.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The formatter takes the decimal count when it is constructed, so it is rebuilt whenever
        // mAxisRight.mDecimals changes.
        mAxisRight.mDecimals = 2;
        mAxisRight.setValueFormatter(new DecimalValueFormatter(mAxisRight.mDecimals));

        // Grid lines are dashed with dash length 10, gap 5 and phase 0.
        mAxisRight.enableGridDashedLine(10f, 5f, 0f);
    }


    /**
     * After setDecimals(4), for example, the right-axis labels are formatted by a new formatter
     * constructed with 4.
     */
    public void setDecimals(int decimals) {
        mAxisRight.mDecimals = decimals;
        mAxisRight.setValueFormatter(new DecimalValueFormatter(mAxisRight.mDecimals));
    }


    /**
     * Nothing in this class calls it, so these interaction settings take effect only after a
     * caller does.
     */
    public void setupChart() {
        setDescription("");
        setDrawGridBackground(false);
        setDrawBorders(false);
        mLegend.setEnabled(false);
        setScaleYEnabled(true);
        setPinchZoom(true);
        // The Y range follows the candles currently in view as the user drags or zooms.
        setAutoScaleMinMaxEnabled(true);
        setDragEnabled(true);
        setDoubleTapToZoomEnabled(false);
        setLongClickable(true);
        setDragDecelerationEnabled(true);// 拖拽
        setHardwareAccelerationEnabled(true);
        setHapticFeedbackEnabled(true);
        setHighlightFullBarEnabled(true);
        setHighlightPerDragEnabled(true);
        setHighlightPerTapEnabled(true);
        setLogEnabled(AppConfig.isDebug);

        setDrawGridBackground(false);

    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setNoDataTextColor(int color) {
        mInfoPaint.setColor(color);
    }

    /**
     * 创建一个蜡烛数据集
     *
     * @param yVals  y轴的值
     * @param lable  标签
     * @return 蜡烛数据集
     */
    public CandleDataSet createCandleDataSet(List<CandleEntry> yVals, String lable) {
        CandleDataSet set1 = new CandleDataSet(yVals, lable);
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.l(Color.DKGRAY);
        set1.b(0.5f);

        // Rising candles are filled red and falling candles are filled green.
        int red = ContextCompat.getColor(getContext(), R.color.red_main1);
        int green = ContextCompat.getColor(getContext(), R.color.green_main1);

        set1.setDecreasingColor(green);
        set1.setDecreasingPaintStyle(Paint.Style.FILL);

        set1.setIncreasingColor(red);
        set1.setIncreasingPaintStyle(Paint.Style.FILL);

        set1.a(red);
        set1.e(true);
        set1.d(true);
        set1.a(0.1f);

        set1.b(false);
        set1.a(true);
        set1.setColor(ColorConfig.ColorPalette.PRIMARY_BLUE);
        set1.k(true);
        set1.f(1f);
        return set1;

    }

    public KLineModel getKLineModel(int index) {
        // Reads from the last data set in mData and casts the entry. Every entry there must be a
        // KLineModel, or this throws ClassCastException.
        return (KLineModel) ((DataSet) ((CandleData) mData).getDataSets().get(mData.getDataSetCount() - 1)).getEntryForXIndex(index);
    }

    /**
     * Counts entries across all data sets. setLatestModel uses this count as the next candle's
     * index, which equals the last set's size only while there is a single set, as setData builds.
     */
    public int getYValCount() {
        return mData.getYValCount();
    }


    @Override
    public void setNoDataText(String text) {
        super.setNoDataText(text);
        // postInvalidate schedules the redraw, so the new text shows without a data change, even
        // when it is set off the UI thread.
        postInvalidate();
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void setData(CandleData data) {
        super.setData(data);
    }


    public void setData(List<String> xVals, List<CandleEntry> yVals, Long serverTime) {
        // Widens the X scale limits first, so limits left by an earlier zoomIn cannot clamp the
        // new data; a later zoomIn narrows them again.
        mViewPortHandler.setMinMaxScaleX(0.01f, 1000f);
        if (latestModel != null) {
            String latestx = latestModel.getFormatTime(serverTime);
            int yCount = yVals.size();
            // Example with 100 candles: if the last one shares latestModel's period, latestModel
            // takes index 99 and replaces it, leaving 100; otherwise it takes index 100 and is
            // appended, giving 101. The cast needs every entry to be a KLineModel, and xVals must
            // already hold a slot at that index, because set does not grow a list.
            if (yCount > 0 && isSameTime((KLineModel) yVals.get(yCount - 1))) {
                latestModel.setModel(yCount - 1);
                yVals.set(yCount - 1, latestModel);
                xVals.set(yCount - 1, latestx);

            } else {
                latestModel.setModel(yCount);
                yVals.add(latestModel);
                xVals.set(yCount, latestx);
            }
            // Marks the model as merged so setLatestModel does not add it a second time.
            latestModelAppended = true;
        }


        CandleDataSet set = createCandleDataSet(yVals, "");
        CandleData data = new CandleData(xVals, set);
        // Goes through the CandleData overload; notifyDataSetChanged then recomputes the axes for
        // the new entries.
        setData(data);
        notifyDataSetChanged();
    }

    public void zoomIn() {
        int allCount = getCandleData().getXValCount();
        // The zoom factor is allCount / 50, applied about the right content edge so the newest
        // candles stay in view. With 500 candles it is 10 and the limits become [2.5, 50]. Below
        // 50 candles the limits are [factor, 1] instead.
        float denominator = allCount / (MAX_VISIBLE_CANDLES * 1f);
        zoom(denominator, 1f, mViewPortHandler.contentRight(), mViewPortHandler.contentHeight() / 2);
        postInvalidateDelayed(20);

        if (allCount < MAX_VISIBLE_CANDLES) {
            mViewPortHandler.setMinMaxScaleX(denominator, 1f);
        } else {
            mViewPortHandler.setMinMaxScaleX(denominator / (ZOOM_BASE * 1f / MAX_VISIBLE_CANDLES), MAX_VISIBLE_CANDLES * 1f / ZOOM_STEP * denominator);
        }
        mViewPortHandler.setDragOffsetX(1.2f);
    }

    public void zoomByScale(float scale) {
        int allCount = getCandleData().getXValCount();
        float denominator = allCount / (MAX_VISIBLE_CANDLES * 1f);
        // Same as zoomIn, except the pivot is contentRight times scale; 0.5 zooms about half of
        // contentRight instead of the right edge.
        zoom(denominator, 1f, mViewPortHandler.contentRight() * scale, mViewPortHandler.contentHeight() / 2);
        postInvalidateDelayed(20);

        if (allCount < MAX_VISIBLE_CANDLES) {
            mViewPortHandler.setMinMaxScaleX(denominator, 1f);
        } else {
            mViewPortHandler.setMinMaxScaleX(denominator / (ZOOM_BASE * 1f / MAX_VISIBLE_CANDLES), MAX_VISIBLE_CANDLES * 1f / ZOOM_STEP * denominator);
        }
        mViewPortHandler.setDragOffsetX(1.2f);
    }

    /**
     * Holds the live candle by reference, so setFloatingPrice changes the same object that was
     * merged into the data set.
     */
    private KLineModel latestModel;
    private boolean latestModelAppended = false; // latestModel是否已经加入到dataset中了

    /**
     * Stores the model and, if it is not merged yet and data exists, merges it into the last data
     * set in place. With no data yet it waits for setData(xVals, yVals, serverTime).
     */
    public void setLatestModel(KLineModel latestModel, Long serverTime) {
        this.latestModel = latestModel;
        if (!latestModelAppended && this.latestModel != null && mData != null) {

            int yCount = mData.getYValCount();
            String latestx = this.latestModel.getFormatTime(serverTime);

            CandleDataSet set1 = (CandleDataSet) ((CandleData) mData).getDataSets().get(mData.getDataSetCount() - 1);
            if (yCount > 0 && isSameTime((KLineModel) set1.getEntryForXIndex(yCount - 1))) {
                this.latestModel.setModel(yCount - 1);
                // Replacing the last candle means removing it and adding the new model, which has
                // been given index yCount - 1.
                set1.removeLast();
                set1.addEntry(this.latestModel);
                ((CandleData) mData).getXVals().set(yCount - 1, latestx);
            } else {
                this.latestModel.setModel(yCount);
                set1.addEntry(this.latestModel);
                ((CandleData) mData).getXVals().set(yCount, latestx);
            }
            // Recalculates the data totals and sets the data again, so the axes and limits include
            // the new candle before the redraw.
            mData.notifyDataChanged();
            setData(mData);
            postInvalidate();
            latestModelAppended = true;
        }
        // Passing null clears the flag so the next model is merged again; while the flag stays
        // true, a new non-null model is only stored and enters the data at the next setData(xVals,
        // yVals, serverTime).
        if (latestModel == null) {
            latestModelAppended = false;
        }
    }

    /**
     * Only stores the model and never merges it; null resets the merged flag.
     */
    public void setLatestModel(KLineModel latestModel) {
        this.latestModel = latestModel;
        if (latestModel == null) {
            latestModelAppended = false;
        }
    }

    public void setFloatingPrice(float floatingPrice) {
        // Does nothing without a live candle; otherwise it changes the close on the stored model
        // and only a redraw is needed.
        if (latestModel != null) {
            latestModel.setClosePrice(floatingPrice);
            postInvalidate();
        }
    }

    /**
     * latestModel must be non-null here; every caller in this class checks that first.
     */
    private boolean isSameTime(KLineModel last) {
        return latestModel.isSameTime(last);
    }


}
