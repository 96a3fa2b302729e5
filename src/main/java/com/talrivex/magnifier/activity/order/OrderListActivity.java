/*
 * Shows the user's orders for one fund type on two pages, settled and entrusted, in a pager. Two
 * text tabs are kept in step with it. onCreate reads the start index and fund type, builds the
 * adapter, and then sets up the views, so the adapter already exists when it is attached to the
 * pager. Tab clicks and page swipes both go through selectTab, which styles the chosen tab and
 * moves the pager to it.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FuturesOrderPageAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.view.ScrollableViewPager;
import com.talrivex.magnifier.widget.TitleBar;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_FUND_TYPE = "fundType";
    /**
     * Index 0 is the settled tab, because that is the first entry of tabViews.
     */
    public static final int DEFAULT_INDEX = 0;


    private ScrollableViewPager viewPager;
    private FuturesOrderPageAdapter pageAdapter;
    private TextView[] tabViews;
    private int currentIndex = 0;
    private int fundType;

    /**
     * Passes no index, so the list opens on DEFAULT_INDEX.
     */
    public static void startWithFundType(Context context, int fundType) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(EXTRA_FUND_TYPE, fundType);
        context.startActivity(intent);
    }

    public static void startAtIndex(Context context, int fundType, int index) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(EXTRA_FUND_TYPE, fundType);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_futures_order_list);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        currentIndex = intent.getIntExtra(EXTRA_INDEX, DEFAULT_INDEX);
        // A missing fund type reads as 0.
        fundType = intent.getIntExtra(EXTRA_FUND_TYPE, 0);
    }

    @Override
    public void initData() {
        super.initData();
        String[] titles = getResources().getStringArray(R.array.futures_orders_array);
        // Page titles come from the futures_orders_array resource, and the fund type is handed to
        // the adapter for its pages.
        pageAdapter = new FuturesOrderPageAdapter(getSupportFragmentManager(), titles, fundType);
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitle(R.string.my_orders);
        mTitleBar.setBackgroundColor(getResources().getColor(R.color.black_bottom));
        viewPager = (ScrollableViewPager) findViewById(R.id.viewPager);
        viewPager.setScrollable(true);
        viewPager.setAdapter(pageAdapter);
        // Only onPageSelected does anything, so a swipe restyles the tabs once it settles on a
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.tab_entrust).setOnClickListener(this);
        findViewById(R.id.tab_settle).setOnClickListener(this);
        // The array order fixes the mapping: 0 is settled and 1 is entrusted, which matches
        // onClick and the default index.
        tabViews = new TextView[]{
                (TextView) findViewById(R.id.tab_settle),
                (TextView) findViewById(R.id.tab_entrust),
        };
        // 设置当前index 在进行init 动作
        viewPager.setCurrentItem(currentIndex);
        // Styles the tabs for the start index. An index outside 0 and 1 leaves both tabs in the
        // unselected style.
        selectTab(currentIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_settle:
                selectTab(0);
                break;
            case R.id.tab_entrust://等待是第1
                selectTab(1);
                break;
        }
    }

    private void selectTab(int index) {
        // Only the tab whose position equals index gets the selected colour and background, and
        // the pager moves to that index. Every other tab is reset to grey.
        for (int i = 0; i < tabViews.length; i++) {
            if (i == index) {
                tabViews[i].setTextColor(getResources().getColor(R.color.pure_black));
                tabViews[i].setBackgroundResource(R.drawable.shape_order_background);
                viewPager.setCurrentItem(index);

            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.txt_gary2));
                tabViews[i].setBackgroundResource(R.drawable.shape_order_background_false);
            }
        }
    }
}
