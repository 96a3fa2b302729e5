/*
 * Builds a row of checkable chart-type buttons and reports taps to an OnChartSelectListener. The
 * buttons exist only after onFinishInflate, which creates them through initViews, adds time,
 * K-line and depth to the row, and wires their clicks. Time and depth taps go through selectChart.
 * It calls the listener, then setOthersFalse to check only the tapped button, then records
 * currentChart. The K-line tap opens a popup of periodNames and keeps the chosen index in
 * klinePeriod and pendingPeriod, so a later tap from another chart can return to that period
 * without the popup.
 */
package com.talrivex.magnifier.chart;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrivex.magnifier.R;

import java.util.Arrays;
import java.util.List;

import unnamed.DisplayUtil;
import unnamed.ItemPopupMenu;

/**
 * 描述：图表切换控件（时间、K线、
 */
public class ChartSwitchView extends LinearLayout {

    /*类型*/
    public static final int TYPE_FLASH = 0;
    public static final int TYPE_TIME = 1;

    public static final int TYPE_KLINE = 2;
    public static final int TYPE_DEPTH = 3;

    /**
     * Each PERIOD value is the position of its label in periodNames and the item index the period
     * popup reports; isKLinePeriodSelected depends on day, week and month being 5, 6 and 7.
     */
    public static final int PERIOD_1MIN = 0;
    public static final int PERIOD_5MIN = 1;

    public static final int PERIOD_15MIN = 2;
    public static final int PERIOD_30MIN = 3;

    public static final int PERIOD_60MIN = 4;
    public static final int PERIOD_DAY = 5;


    public static final int PERIOD_WEEK = 6;
    public static final int PERIOD_MONTH = 7;


    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;


    private CheckedTextView klineButton;
    private CheckedTextView timeButton;
    private CheckedTextView flashButton;
    private CheckedTextView depthButton;
    private OnChartSelectListener listener;
    /**
     * Starts as TYPE_TIME to match initViews, which checks only the time button.
     */
    private int currentChart = TYPE_TIME;

    /**
     * Changes only when a popup item is chosen, so it stays PERIOD_1MIN until the first choice.
     */
    private int klinePeriod = PERIOD_1MIN;

    // 上次选中的K线周期，-1表示还未选过
    private int pendingPeriod = -1;


    /**
     * Indexed by TYPE value; the K-line entry is put back on the K-line button whenever another
     * chart is selected, replacing a period label.
     */
    private List<String> chartNames = Arrays.asList(new String[]{"闪电图", "分时图", "K线图", "盘口"});
    private List<String> periodNames = Arrays.asList(new String[]{"1分钟", "5分钟", "15分钟",
            "30分钟", "60分钟", "日k", "周k", "月k"});


    /**
     * onChartSelected receives a TYPE value and onPeriodSelected a PERIOD index; on each depth
     * tap, onDepthClicked follows onChartSelected(TYPE_DEPTH).
     */
    public interface OnChartSelectListener {
        void onChartSelected(int type);

        void onPeriodSelected(int period);

        void onDepthClicked();
    }

    public ChartSwitchView(Context context) {
        super(context);
    }

    public ChartSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Creates the four buttons and sets their text, size, background and check colours, with only
     * the time button checked; it must run before anything else touches the button fields.
     */
    private void initViews() {
        flashButton = new CheckedTextView(getContext());
        timeButton = new CheckedTextView(getContext());
        klineButton = new CheckedTextView(getContext());
        depthButton = new CheckedTextView(getContext());

        flashButton.setGravity(Gravity.CENTER);
        timeButton.setGravity(Gravity.CENTER);
        klineButton.setGravity(Gravity.CENTER);
        depthButton.setGravity(Gravity.CENTER);

        setButtonChecked(flashButton, false);
        setButtonChecked(timeButton, true);
        setButtonChecked(klineButton, false);
        setButtonChecked(depthButton, false);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.content_button_up);
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set to
        // its minimum size first; with empty bounds it would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        klineButton.setCompoundDrawablePadding(5);
        klineButton.setCompoundDrawables(null, null, drawable, null);
        int drawableWidth = drawable.getBounds().width();
        int verticalInset = (int) DisplayUtil.dpToPx(4, getContext());
        int horizontalInset = (int) DisplayUtil.dpToPx(7, getContext());
        klineButton.setPadding(horizontalInset, verticalInset, horizontalInset, verticalInset);

        verticalInset = (int) DisplayUtil.dpToPx(4, getContext());
        // The other buttons get half the drawable's width added to each side, so together they
        // gain its full width, the room the K-line button spends on the drawable.
        horizontalInset = (int) DisplayUtil.dpToPx(8, getContext()) + drawableWidth / 2;
        timeButton.setPadding(horizontalInset, verticalInset, horizontalInset, verticalInset);
        flashButton.setPadding(horizontalInset, verticalInset, horizontalInset, verticalInset);
        depthButton.setPadding(horizontalInset, verticalInset, horizontalInset, verticalInset);

        // One LayoutParams object is shared by the depth, flash and time buttons, so changing its
        // margin later changes all three; the K-line button gets its own object with the same 10dp
        // left margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
            .WRAP_CONTENT);
        params.leftMargin = (int) DisplayUtil.dpToPx(10, getContext());
        depthButton.setLayoutParams(params);
        flashButton.setLayoutParams(params);
        timeButton.setLayoutParams(params);

        flashButton.setTextSize(12f);
        timeButton.setTextSize(12f);
        klineButton.setTextSize(12f);
        depthButton.setTextSize(12f);

        int width = drawableWidth + DisplayUtil.getTextWidth(klineButton.getPaint(), "60分钟");

        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
            .WRAP_CONTENT);
        params1.leftMargin = (int) DisplayUtil.dpToPx(10, getContext());
        klineButton.setLayoutParams(params1);

        flashButton.setText(chartNames.get(0));
        timeButton.setText(chartNames.get(1));
        klineButton.setText(chartNames.get(2));
        depthButton.setText(chartNames.get(3));

        flashButton.setBackgroundResource(R.drawable.bg_chart_selector);
        timeButton.setBackgroundResource(R.drawable.bg_chart_selector);
        klineButton.setBackgroundResource(R.drawable.bg_chart_selector);
        depthButton.setBackgroundResource(R.drawable.bg_chart_selector);
    }

    /**
     * Setup runs here rather than in the constructors, so the buttons exist only once inflation of
     * this view has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 默认为横向
        setOrientation(HORIZONTAL);

        // 默认为居中
        setGravity(Gravity.CENTER_VERTICAL);
        initViews();
        addView(timeButton);
        addView(klineButton);
        addView(depthButton);
        /**
         * 闪电
         */
        flashButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChart(TYPE_FLASH);
            }
        });

        /**
         * 分时
         */
        timeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChart(TYPE_TIME);
            }
        });
        /**
         * k线
         */
        klineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new popup is built on each tap from periodNames, so its item index equals the
                // PERIOD constant with the same label.
                ItemPopupMenu itemsPopup = new ItemPopupMenu(getContext(), periodNames);

                itemsPopup.setOnItemSelectListener(new ItemPopupMenu.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int item) {
                        // Choosing an item stores the period in both fields, so a later tap from
                        // another chart can reuse it, then shows the period's label in place of
                        // the chart name.
                        currentChart = TYPE_KLINE;
                        klinePeriod = item;
                        pendingPeriod = item;
                        if (listener != null) {
                            listener.onPeriodSelected(item);
                        }
                        klineButton.setText(periodNames.get(item));
                    }
                });
                // The popup opens on the first tap, and afterwards only when the K-line button is
                // already checked, to change the period. On dismiss, selectChart(currentChart)
                // re-applies the check state: TYPE_KLINE if an item was picked, otherwise the
                // chart shown before, which unchecks the K-line button checked at the end of this
                // handler.
                if (pendingPeriod == -1) {
                    itemsPopup.showBelow(v);

                    itemsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            selectChart(currentChart);
                        }
                    });
                } else {
                    if (klineButton.isChecked()) {
                        itemsPopup.showBelow(v);
                        itemsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                selectChart(currentChart);
                            }
                        });
                    } else {
                        // Returning from another chart reuses pendingPeriod without a popup; for
                        // example, after choosing item 1 earlier, a tap from the time chart calls
                        // onPeriodSelected(1) and shows that label again.
                        currentChart = TYPE_KLINE;
                        if (null != listener) {
                            listener.onPeriodSelected(pendingPeriod);
                        }
                        klineButton.setText(periodNames.get(pendingPeriod));
                    }
                }
                // Runs in every branch, right after the popup is shown and before any choice, so
                // the K-line button is checked and reported while the popup is open.
                if (listener != null) {
                    listener.onChartSelected(TYPE_KLINE);
                }
                setOthersFalse(TYPE_KLINE);

            }
        });

        /**
         * 盘口
         */
        depthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectChart fires onChartSelected(TYPE_DEPTH) first, then onDepthClicked runs.
                selectChart(TYPE_DEPTH);
                if (null != listener) {
                    listener.onDepthClicked();
                }
            }
        });
    }

    /**
     * The listener is called before currentChart changes, so getLastChartIndex inside
     * onChartSelected still returns the previous chart.
     */
    private void selectChart(int which) {
        if (listener != null) {
            listener.onChartSelected(which);
        }

        setOthersFalse(which);
        currentChart = which;

    }


    /**
     * 设置其他的不选中
     *
     * @param which
     */
    private void setOthersFalse(int which) {

        // The array order follows the TYPE values, so which selects its own button; a value
        // outside 0 to 3 leaves every button unchecked.
        CheckedTextView[] checkedTextViewes = {flashButton, timeButton, klineButton, depthButton};
        for (int i = 0; i < checkedTextViewes.length; i++) {
            if (i == which) {
                setButtonChecked(checkedTextViewes[which], true);
            } else {
                setButtonChecked(checkedTextViewes[i], false);

                // For any chart other than K-line, the K-line button's period label is replaced by
                // its chart name; this runs once per unchecked button, with the same result each
                // time.
                if (which != TYPE_KLINE) {
                    klineButton.setText(chartNames.get(TYPE_KLINE));
                }
            }
        }
    }


    /**
     * Keeps the checked state and the text colour in step: white when checked, color_k_txt
     * otherwise.
     */
    private void setButtonChecked(CheckedTextView view, boolean checked) {
        view.setChecked(checked);
        if (checked) {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.app_main_white));
        } else {
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.color_k_txt));
        }
    }


    public void setOnChartSelectListener(OnChartSelectListener listener) {
        this.listener = listener;
    }

    public int getLastChartIndex() {
        return currentChart;
    }

    public int getKLinePeriod(int which) {
        return klinePeriod;
    }


    /**
     * True only for the day, week and month periods (5 to 7); with the default PERIOD_1MIN it is
     * false.
     */
    public boolean isKLinePeriodSelected(){


        return  PERIOD_DAY == klinePeriod || PERIOD_WEEK == klinePeriod ||PERIOD_MONTH == klinePeriod;
    }

}
