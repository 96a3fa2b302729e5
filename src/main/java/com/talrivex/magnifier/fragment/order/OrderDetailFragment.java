/*
 * Shows the full details of one settled order passed in through the fragment arguments.
 * newInstance stores the order in a Bundle and handleArguments reads it back. Once the view
 * exists, onViewCreated runs setupViews, which first computes the placeholder span and the fund
 * unit and then fills the profit, trade, price and overnight sections in turn. Those binders share
 * the order, placeholderText and fundUnit fields and find views through findView, so they can only
 * run after the view is created. A failed entrust overrides numeric fields with the placeholder,
 * and the flow record button hands off to the hosting OrderRecordActivity.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.PriceFormatter;
import unnamed.TextHelper;

/**
 * @描述 订单详情
 */
public class OrderDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in handleArguments and used by every binder to fill the views.
     */
    private SettlementOrder order;
    /**
     * Enlarged placeholder span built in setupViews and shown in place of amounts, prices and
     * dates when the entrust failed.
     */
    private CharSequence placeholderText;
    /**
     * Unit suffix appended to margin, fee and profit amounts; setupViews replaces this default
     * with a space-prefixed money or points unit, depending on the order's fund type.
     */
    private String fundUnit = "美元";
    private View flowRecordButton;

    public static OrderDetailFragment newInstance(SettlementOrder order) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        // The key is the SettlementOrder simple class name, and handleArguments must use the same
        // key to read the order back.
        args.putSerializable(SettlementOrder.class.getSimpleName(), order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.order = (SettlementOrder) arguments.getSerializable(SettlementOrder.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void setupViews(View view) {
        // placeholderText and fundUnit must be set before the binders below run, because the
        // binders read both fields.
        placeholderText = TextHelper.buildRelativeSizeSpanAll(getString(R.string.null_replace), 1.2f);
        fundUnit = order.isFundTypeMoney() ? " 美元" : " 积分";

        flowRecordButton = view.findViewById(R.id.btn_flow_record);
        flowRecordButton.setOnClickListener(this);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.titleBar);
        // Back in the title bar pops the top entry of the fragment back stack immediately.
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        updateProfitViews();
        bindTradeInfo();
        bindPriceInfo();
        bindOvernightInfo();
    }

    private void updateProfitViews() {
        TextView tvBuyPosition = (TextView) findView(R.id.tv_buy_position_txt);
        // Trade type 1 is shown as a long position; any other value, not just 2, gets the short
        // styling.
        if (order.getTradeType() == 1) {
            tvBuyPosition.setText(R.string.buy_long_position);
            tvBuyPosition.setTextColor(getResources().getColor(R.color.gold_long_pink));
            tvBuyPosition.setBackgroundResource(R.drawable.shape_long_stroke);
        } else {
            tvBuyPosition.setText(R.string.buy_short_position);
            tvBuyPosition.setTextColor(getResources().getColor(R.color.gold_short_lime));
            tvBuyPosition.setBackgroundResource(R.drawable.shape_short_stroke);
        }

        TextView convertedProfit = (TextView) findView(R.id.converted_profit); // 盈亏金额
        TextView originalProfit = (TextView) findView(R.id.original_profit); // 盈亏率

        // 对委托失败的特殊处理
        if (order.isEntrustFail()) {
            // A failed entrust has no profit, so both fields show the placeholder in red. The
            // ratio uses the enlarged span, while the amount uses the plain string resource.
            originalProfit.setTextColor(getResources().getColor(R.color.red_main1));
            convertedProfit.setTextColor(getResources().getColor(R.color.red_main1));
            originalProfit.setText(placeholderText);
            convertedProfit.setText(R.string.null_replace);
        } else {
            // 亏损盈利处理
            float profit = order.getLossProfit();
            // Zero counts as a gain: it gets the red colour and a leading plus. Negative values
            // are passed to the formatter unchanged, with no sign added here.
            if (profit >= 0) {
                convertedProfit.setTextColor(getResources().getColor(R.color.red_main1));
                convertedProfit.setText(TextHelper.buildColoredRelativeSpan("+" + PriceFormatter.formatTwoDecimalsHalfUp(profit), 0.5f, getResources().getColor(R.color.red_main1), fundUnit));
            } else {
                convertedProfit.setTextColor(getResources().getColor(R.color.green_main1));
                convertedProfit.setText(TextHelper.buildColoredRelativeSpan(PriceFormatter.formatTwoDecimalsHalfUp(profit), 0.5f, getResources().getColor(R.color.green_main1), fundUnit));
            }

            // 盈亏收益率
            originalProfit.setVisibility(View.VISIBLE);
            // The ratio is profit over held margin, with a margin of 0 replaced by 1 so the float
            // division never gives infinity or NaN. For example, profit 25 on margin 500 gives
            // 0.05, while profit 25 on margin 0 gives 25; the result goes to formatRatioPercent.
            float showProfit = profit / (order.getHoldFund() == 0.0f ? 1.0f : order.getHoldFund());
            if (profit >= 0) {
                originalProfit.setTextColor(getResources().getColor(R.color.red_main1));
                originalProfit.setText("+" + PriceFormatter.formatRatioPercent(showProfit));
            } else {
                originalProfit.setTextColor(getResources().getColor(R.color.green_main1));
                originalProfit.setText(PriceFormatter.formatRatioPercent(showProfit));
            }

            // 总体收益的买入方向
            TextView tvTradeType = (TextView) findView(R.id.tv_trade_type);
            // Unlike the badge above, only types 1 and 2 set text here; any other type leaves the
            // layout's default text.
            if (order.getTradeType() == 1) {
                tvTradeType.setText(R.string.buy_long_position);
            } else if (order.getTradeType() == 2) {
                tvTradeType.setText(R.string.buy_short_position);
            }
        }
    }

    /**
     * Fills the variety, lot count, margin, fee and rate rows. Margin and fee are rounded half up
     * to two decimals and suffixed with fundUnit in a 0.8 relative-size span.
     */
    private void bindTradeInfo() {
        if (order != null) {
            TextView tvTradeVariety = (TextView) findView(R.id.tv_trade_variety); // 交易品种
            TextView tvTradeQuantity = (TextView) findView(R.id.tv_trade_quantity); // 交易手数
            TextView tvTradeMargin = (TextView) findView(R.id.tv_trade_margin); // 保证金
            TextView tvTradeCost = (TextView) findView(R.id.tv_trade_cost); // 交易花费
            TextView tvRate = (TextView) findView(R.id.tv_rate);
            View llRate = findView(R.id.ll_rate);

            tvTradeVariety.setText(order.getProductCode());
            tvTradeQuantity.setText(order.getCount() + getString(R.string.hands));

            tvTradeMargin.setText(PriceFormatter.unitSpan(PriceFormatter.formatTwoDecimalsHalfUp(order.getHoldFund()), 0.8f, fundUnit));
            tvTradeCost.setText(PriceFormatter.unitSpan(PriceFormatter.formatTwoDecimalsHalfUp(order.getActualCounterFee()), 0.8f, fundUnit));

            // 如果rate不为1，显示rate，否则隐藏该行
            if (order.getRate() != 1) {
                // The rate row stays only when the rate differs from 1; a rate of exactly 1 hides
                // the whole ll_rate row.
                tvRate.setText(String.valueOf(order.getRate()));
            } else {
                llRate.setVisibility(View.GONE);
            }

            // 对委托失败的处理
            if (order.isEntrustFail()) {
                // These run after the normal values were set, so on a failed entrust the
                // placeholder overwrites the margin and fee.
                tvTradeMargin.setText(placeholderText);
                tvTradeCost.setText(placeholderText);
            }
        }
    }

    /**
     * Fills prices, commit dates, order id, close type and buy type from the order's preformatted
     * getters. The close type is set only when its string is non-null, and the buy type only for
     * market or limit orders; otherwise those views keep their layout text.
     */
    private void bindPriceInfo() {
        if (order != null) {
            TextView tvPurchasePrice = (TextView) findView(R.id.tv_purchase_price); // 买入价
            TextView tvSalePrice = (TextView) findView(R.id.tv_sale_price); // 卖出价
            TextView tvPurchaseDate = (TextView) findView(R.id.tv_purchase_date); // 买入时间
            TextView tvSaleDate = (TextView) findView(R.id.tv_sale_date); // 卖出时间
            TextView tvOrderID = (TextView) findView(R.id.tv_order_id); // 订单号
            TextView tvSaleType = (TextView) findView(R.id.tv_sale_type); // 平仓类型
            TextView tvBuyType = (TextView) findView(R.id.tv_buy_type); // 买入类型

            tvPurchasePrice.setText(order.getSysBuyAvgPriceShow());
            tvSalePrice.setText(order.getSysSaleAvgPriceShow());

            tvPurchaseDate.setText(order.getSysCommitBuyDateShow());
            tvSaleDate.setText(order.getSysCommitSaleDateShow());

            tvOrderID.setText(order.getOrderId());

            if (order.getSaleOperationString() != null) {
                tvSaleType.setText(order.getSaleOperationString());
            }

            if (order.isMarketPrice()) {
                tvBuyType.setText(R.string.market_price);
            } else if (order.isLimitPrice()) {
                tvBuyType.setText(R.string.limit_price);
            }

            // 对委托失败的特殊处理
            if (order.isEntrustFail()) {
                // Applied last so the placeholder replaces the prices, dates and close type set
                // above; the order id and buy type keep their real values.
                tvPurchasePrice.setText(placeholderText);
                tvSalePrice.setText(placeholderText);

                tvPurchaseDate.setText(placeholderText);
                tvSaleDate.setText(placeholderText);

                tvSaleType.setText(placeholderText);
            }
        }
    }

    /**
     * Picks the overnight rows from two flags. With no defer and no trail stop, the whole
     * overnight block is hidden. With no defer but a trail stop, only the trail row is shown. With
     * defer, the fund and interest rows are filled, and the trail row is added when the order has
     * a trail stop.
     */
    private void bindOvernightInfo() {
        if (!order.isDeferOrder()) { // 如果没有账户过夜
            if (order.isTrailStopOrder()) { // 如果没有账户过夜，但是有移动止损
                findView(R.id.tab_row_trail).setVisibility(View.VISIBLE);
                findView(R.id.tab_row_defer_fund).setVisibility(View.GONE);
                findView(R.id.tab_row_defer_fee).setVisibility(View.GONE);
            } else {
                findView(R.id.layout_overnight).setVisibility(View.GONE);
            }
        } else { // 如果有账户过夜
            if (order.isTrailStopOrder()) { // 如果有账户过夜，且有移动止损
                findView(R.id.tab_row_trail).setVisibility(View.VISIBLE);
            }
            TextView tvOvernightFund = (TextView) findView(R.id.tv_overnight_fund); // 过夜资金
            TextView tvOvernightInterest = (TextView) findView(R.id.tv_overnight_interest); // 过夜利息

            // Overnight amounts are formatted by formatWanOrPlainHuge and suffixed with the
            // literal dollar unit string, independent of fundUnit.
            tvOvernightFund.setText(PriceFormatter.formatWanOrPlainHuge(order.getDeferFund()) + "美元");
            tvOvernightInterest.setText(PriceFormatter.formatWanOrPlainHuge(order.getDeferInterest()) + "美元");
        }
    }

    /**
     * Looks up ids in the fragment's root view via getView(), so it can only be called once
     * onCreateView has returned a view.
     */
    private View findView(int viewId) {
        return getView().findViewById(viewId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flow_record:
                // The flow record opens only when the host is OrderRecordActivity; under any other
                // host the click does nothing.
                if (getActivity() instanceof OrderRecordActivity) {
                    ((OrderRecordActivity) getActivity()).showFlowRecord(this, order.getOrderId());
                }
                break;
        }
    }
}
