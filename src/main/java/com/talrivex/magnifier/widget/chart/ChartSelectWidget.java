/*
 * Puts a swappable chart view inside an inflated layout, together with a tab switcher, a time tip
 * line and two floating detail panels, one on each side. The child views are looked up once in
 * onFinishInflate, and every other method uses those fields. setChartView replaces the chart and
 * hides both panels unless the new chart is a KLineView. slideFloatLayout shows one panel and
 * hides the other. The current chart and time indexes are read from the ChartSwitchView.
 */
package com.talrivex.magnifier.widget.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.chart.ChartSwitchView;
import com.talrivex.magnifier.chart.KLineView;

public class ChartSelectWidget extends LinearLayout {
    private ChartSwitchView chartSwitchView;
    private TextView timeTipView;
    private FrameLayout chartContainer;
    private LinearLayout leftFloatLayout;
    private LinearLayout rightFloatLayout;
    //浮层左右显示方向
    public enum Direction {
        LEFT,
        RIGHT
    }

    public ChartSelectWidget(Context context) {
        super(context);
    }

    public ChartSelectWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields are bound only here, so the widget must come from XML inflation before any
        // setter or getter is called; until then every field is null.
        initViews();
    }

    private void initViews() {
        // Passing this with attachToRoot true adds the layout's children directly into this
        // LinearLayout, so findViewById on this finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_chart_selector, this, true);

        //容器
        chartContainer = (FrameLayout)findViewById(R.id.container);

        //切换标签
        chartSwitchView = (ChartSwitchView)findViewById(R.id.chartSwitchView);

        //时间提示
        timeTipView = (TextView)findViewById(R.id.tv_time);
        timeTipView.setTextColor(getResources().getColor(R.color.gray_main2));

        //左右提示浮层组建
        leftFloatLayout = (LinearLayout)findViewById(R.id.lay_float_left);
        rightFloatLayout = (LinearLayout)findViewById(R.id.lay_float_right);
        leftFloatLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 浮层区域消费触摸事件，不再向下传递
                return true;
            }
        });
        rightFloatLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 浮层区域消费触摸事件，不再向下传递
                return true;
            }
        });
    }

    public void setTimeTip(String timeTip) {
        timeTipView.setText(timeTip);
    }

    public void setTimeTipVisible(boolean visible) {
        // INVISIBLE keeps the tip's space in the layout, so hiding it does not shift the chart
        // below.
        timeTipView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }
    //设置图表
    public void setChartView(View chartView) {
        chartContainer.removeAllViews();
        chartContainer.addView(chartView);

        // A KLineView keeps the panels in their current state, while any other chart type closes
        // them.
        if (!(chartView instanceof KLineView)) {
            hideFloatLayouts();
        }
    }
    //隐藏浮动框
    public void hideFloatLayouts() {
        leftFloatLayout.setVisibility(View.GONE);
        rightFloatLayout.setVisibility(View.GONE);
    }
    //浮动框是否显示
    public boolean isFloatLayoutVisible() {
        // Only VISIBLE counts, so a panel that is INVISIBLE reports as hidden here.
        return (leftFloatLayout.getVisibility() == View.VISIBLE)
                || (rightFloatLayout.getVisibility() == View.VISIBLE);
    }
    //浮动框滑动
    public void slideFloatLayout(Direction direction) {
        // All four animations are loaded again on every call, and each call uses only the ones it
        // needs.
        Animation leftIn =  AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_left);
        Animation rightIn =  AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_right);
        Animation leftOut =  AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_left);
        Animation rightOut =  AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_right);
        // A panel is animated only when its state actually changes. For example, if the left panel
        // is VISIBLE and the right is GONE, a LEFT call does nothing, and a RIGHT call slides the
        // right panel in and the left one out.
        if (direction == Direction.LEFT) {
            if(leftFloatLayout.getVisibility() != VISIBLE){
                leftFloatLayout.setAnimation(leftIn);
                leftFloatLayout.setVisibility(VISIBLE);
                leftIn.start();
            }
            // This checks against GONE rather than VISIBLE, so an INVISIBLE panel is also animated
            // out and set to GONE.
            if(rightFloatLayout.getVisibility() != GONE){
                rightFloatLayout.setAnimation(rightOut);
                rightFloatLayout.setVisibility(GONE);
                rightOut.start();
            }
        } else {
            if(rightFloatLayout.getVisibility() != VISIBLE){
                rightFloatLayout.setAnimation(rightIn);
                rightFloatLayout.setVisibility(VISIBLE);
                rightIn.start();
            }
            if(leftFloatLayout.getVisibility() !=GONE ){
                leftFloatLayout.setAnimation(leftOut);
                leftFloatLayout.setVisibility(GONE);
                leftOut.start();
            }
        }
    }
    //浮动区域中的时间
    public TextView getFBTimeLeft() {
        // Both panels use the same child ids, so each lookup is scoped to its own panel to return
        // that side's view.
        return (TextView) leftFloatLayout.findViewById(R.id.tv_date_and_volume);
    }
    public TextView getFBTimeRight() {
        return (TextView) rightFloatLayout.findViewById(R.id.tv_date_and_volume);
    }

    public TextView getFBPriceLeft() {
        return (TextView) leftFloatLayout.findViewById(R.id.tv_product_prices);
    }

    public TextView getFBPriceRight() {
        return (TextView) rightFloatLayout.findViewById(R.id.tv_product_prices);
    }

    //获得标签指示器
    public ChartSwitchView getChartSwitchView() {
        return chartSwitchView;
    }
    //获得当前图表类型
    public int getCurrentChartIndex() {
        return chartSwitchView.getLastChartIndex();
    }
    //获得当前时间类型
    public int getCurrentTimeIndex() {
        // The period is looked up for whichever chart tab is current, so it changes when the tab
        // changes.
        return chartSwitchView.getKLinePeriod(getCurrentChartIndex());
    }
    //判断第二标签是否选中
    public boolean isIndexTwoSelected() {
        // Compares the raw index from the ChartSwitchView, so it depends on that view's numbering
        // of the tabs.
        return getCurrentChartIndex() == 2;
    }
    //判断第一标签是否选中
    public boolean isIndexOneSelected() {
        return getCurrentChartIndex() == 1;
    }
    //获得Chart容器
    public FrameLayout getContainer() {
        return chartContainer;
    }


}
