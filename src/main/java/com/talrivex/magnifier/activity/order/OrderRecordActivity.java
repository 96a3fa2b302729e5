/*
 * Shows an order's settlement records at three levels — a list, an order detail and a flow record
 * — in one container, all using the fund type from the launch intent. The list is added only on
 * first creation. Detail and flow-record fragments are stacked on top and hide the fragment that
 * opened them, and Back pops that stack before it closes the activity.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.order.OrderDetailFragment;
import com.talrivex.magnifier.fragment.order.OrderFlowRecordFragment;
import com.talrivex.magnifier.fragment.order.SettleOrderListFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

/**
 * 订单的结算记录，一级列表页面，二级订单详情，三级订单流水页面
 */

public class OrderRecordActivity extends BaseActivity {
    public static final String FUND_TYPE_KEY = "fundType";

    /**
     * Defaults to 0 when the launch intent lacks the extra.
     */
    private int fundType;

    public static void launch(Context context, int fundType) {
        Intent intent = new Intent(context, OrderRecordActivity.class);
        intent.putExtra(FUND_TYPE_KEY, fundType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        parserIntent(getIntent());
        // Skipped when the activity is recreated, because the fragment manager restores the
        // existing fragments; adding again would put a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    SettleOrderListFragment.newInstance(fundType),
                    SettleOrderListFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    /**
     * Adds rather than replaces, so the hidden fragment keeps its state. Popping the back-stack
     * entry undoes both the add and the hide.
     */
    public void showOrderDetail(Fragment visible, SettlementOrder order) {
        OrderDetailFragment orderDetailFragment = OrderDetailFragment.newInstance(order);
        String tag = orderDetailFragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, orderDetailFragment, tag)
                .addToBackStack(tag)
                .hide(visible).commitAllowingStateLoss();
    }

    public void showFlowRecord(Fragment visible, String orderNo) {
        // Passes the activity's fund type along with the order number, plus true as the third
        // argument.
        OrderFlowRecordFragment orderFlowRecordFragment = OrderFlowRecordFragment.newInstance(orderNo, fundType, true);
        String tag = orderFlowRecordFragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, orderFlowRecordFragment, tag)
                .addToBackStack(tag)
                .hide(visible).commitAllowingStateLoss();
    }

    @Override
    public void parserIntent(Intent intent) {
        fundType = intent.getIntExtra(FUND_TYPE_KEY, 0);
    }

    @Override
    public void onBackPressed() {
        // Back first pops the last detail or flow-record entry and shows the hidden fragment
        // again; the activity closes only when nothing is left to pop.
        if (!getSupportFragmentManager().popBackStackImmediate())
            super.onBackPressed();
    }
}
