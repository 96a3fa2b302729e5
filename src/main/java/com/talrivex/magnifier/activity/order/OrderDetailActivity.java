/*
 * Opens with a SettlementOrder serialized into the intent and hands it to
 * OrderRecordDetailInnerFragment, which fills fragment_container. bindOrderData reads an order
 * from an intent and sets the currency unit. It then colours the trade direction and the profit
 * and ratio views, and calls bindTradeInfo and bindPriceInfo, which read the order and
 * currencyUnit fields it has just set. All amounts are formatted with scale decimals and followed
 * by currencyUnit.
 */
package com.talrivex.magnifier.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.order.OrderRecordDetailInnerFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

import unnamed.FragmentUtil;
import unnamed.PriceFormatter;
import unnamed.TextHelper;

public class OrderDetailActivity extends BaseActivity {

    private static final String EXTRA_TRADE_RECORD = "futures_trade_record";
    private SettlementOrder order;
    /**
     * This default has no leading space. bindOrderData replaces it with " 美元" or " 积分", which do
     * have a leading space.
     */
    private String currencyUnit = "美元";
    /**
     * The number of decimals used for every amount formatted in this class.
     */
    private int scale = 2;

    public static void start(Context context, SettlementOrder order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra(EXTRA_TRADE_RECORD, order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The order is passed unchanged to the fragment, which does the visible binding.
        order = (SettlementOrder) getIntent().getSerializableExtra(EXTRA_TRADE_RECORD);
        FragmentUtil.addFragment(getSupportFragmentManager(), OrderRecordDetailInnerFragment.newInstance(order), R.id.fragment_container);
    }

    private void bindOrderData(Intent intent) {
        // A null intent leaves every view untouched.
        if (intent != null) {
            order = (SettlementOrder) intent.getSerializableExtra(EXTRA_TRADE_RECORD);
            currencyUnit = order.isFundTypeMoney() ? " 美元" : " 积分";
            TextView buy = (TextView) findViewById(R.id.tv_buy_position_txt);
            // Trade type 1 shows the long label and styling, and any other value shows short.
            if (order.getTradeType() == 1) {
                buy.setText(R.string.buy_long_position);
                buy.setTextColor(getResources().getColor(R.color.gold_long_pink));
                buy.setBackgroundResource(R.drawable.shape_long_stroke);
            } else {
                buy.setText(R.string.buy_short_position);
                buy.setTextColor(getResources().getColor(R.color.gold_short_lime));
                buy.setBackgroundResource(R.drawable.shape_short_stroke);
            }
            TextView textRate = (TextView) findViewById(R.id.converted_profit);
            TextView textRatio = (TextView) findViewById(R.id.original_profit);
            float lossProfit = order.getLossProfit();
            // Zero counts as a gain: it is shown in red with a "+" added. Losses get no added
            // sign.
            if (lossProfit >= 0) {
                textRate.setTextColor(getResources().getColor(R.color.red_main));
                textRate.setText(TextHelper.buildColoredRelativeSpan("+" + PriceFormatter.formatFixedDecimals(lossProfit, scale), 0.5f, getResources().getColor(R.color.red_main), currencyUnit));
            } else {
                textRate.setTextColor(getResources().getColor(R.color.green_main));
                textRate.setText(TextHelper.buildColoredRelativeSpan(PriceFormatter.formatFixedDecimals(lossProfit, scale), 0.5f, getResources().getColor(R.color.green_main), currencyUnit));
            }
            textRatio.setVisibility(View.VISIBLE);
            // The ratio divides profit by the held fund, with 1 used when the held fund is 0. For
            // example, a profit of 30 on 200 gives 0.15, while a profit of 30 on 0 gives 30.
            float profitRatio = lossProfit / (order.getHoldFund() == 0f ? 1f : order.getHoldFund());
            if (lossProfit >= 0) {
                textRatio.setTextColor(getResources().getColor(R.color.red_main));
                textRatio.setText("+" + PriceFormatter.formatRatioPercent(profitRatio));
            } else {
                textRatio.setTextColor(getResources().getColor(R.color.green_main));
                textRatio.setText(PriceFormatter.formatRatioPercent(profitRatio));
            }
            // These run after order and currencyUnit are set above, because both methods read
            // those fields.
            bindTradeInfo();
            bindPriceInfo();
        }
    }

    private void bindTradeInfo() {
        // With no order the trade views keep their layout text.
        if (order != null) {
            TextView tradeVariety = (TextView) findViewById(R.id.tv_trade_variety);
            TextView tradeQuantity = (TextView) findViewById(R.id.tv_trade_quantity);
            TextView tradeMargin = (TextView) findViewById(R.id.tv_trade_margin);
            TextView tradeCost = (TextView) findViewById(R.id.tv_trade_cost);
            TextView tradeRate = (TextView) findViewById(R.id.tv_rate);
            View rateLayout = findViewById(R.id.ll_rate);
            tradeVariety.setText(order.getProductCode());
            // The count is followed by the lot unit "手", so a count of 3 shows as "3手".
            tradeQuantity.setText(order.getCount() + "手");
            tradeMargin.setText(PriceFormatter.unitSpan(PriceFormatter.formatFixedDecimals(order.getHoldFund(), scale), 0.8f, currencyUnit));
            tradeCost.setText(PriceFormatter.unitSpan(PriceFormatter.formatFixedDecimals(order.getActualCounterFee(), scale), 0.8f, currencyUnit));
            // An exact float rate of 1 hides the whole rate row. Any other value, such as 6.9, is
            // shown as "6.9".
            if (order.getRate() != 1f) {
                tradeRate.setText(String.valueOf(order.getRate()));
            } else {
                rateLayout.setVisibility(View.GONE);
            }
        }
    }

    private void bindPriceInfo() {
        // Guarded like bindTradeInfo, so a null order leaves the price views unchanged.
        if (order != null) {
            TextView openPrice = (TextView) findViewById(R.id.tv_purchase_price);
            TextView closePrice = (TextView) findViewById(R.id.tv_sale_price);
            TextView opentime = (TextView) findViewById(R.id.tv_purchase_date);
            TextView closedTime = (TextView) findViewById(R.id.tv_sale_date);
            TextView orderID = (TextView) findViewById(R.id.tv_order_id);
            TextView operationString = (TextView) findViewById(R.id.tv_sale_type);

            // The prices and dates are taken as ready-made display strings from the order, with no
            // formatting here.
            openPrice.setText(order.getSysBuyAvgPriceShow());
            closePrice.setText(order.getSysSaleAvgPriceShow());
            opentime.setText(order.getSysCommitBuyDateShow());
            closedTime.setText(order.getSysCommitSaleDateShow());
            orderID.setText(order.getOrderId());
            // A null sale operation string keeps whatever text the layout already has.
            if (order.getSaleOperationString() != null) {
                operationString.setText(order.getSaleOperationString());
            }

        }
    }
}
