/*
 * Shows the detail sections of one settled order, with no title bar or buttons of its own.
 * newInstance stores the order under this fragment's simple class name, and handleArguments reads
 * it back. onViewCreated runs setupViews, which sets the shared placeholder span and fund unit,
 * then calls the profit, trade, price and overnight binders in that order. Each binder finds views
 * through findView, so all of them need the view to exist. When the entrust failed, amounts,
 * prices and dates are replaced by the placeholder.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;

import unnamed.PriceFormatter;
import unnamed.TextHelper;

/**
 * @描述 订单详情
 */
public class OrderRecordDetailInnerFragment extends BaseFragment {

    /**
     * Read from the arguments and shared by every binder.
     */
    private SettlementOrder order;
    private CharSequence placeholderText;
    /**
     * Default unit; setupViews replaces it with the space-prefixed money or points unit before any
     * binder reads it.
     */
    private String fundUnit = "美元";
    private int decimalPlaces = 2;

    public static OrderRecordDetailInnerFragment newInstance(SettlementOrder order) {
        OrderRecordDetailInnerFragment fragment = new OrderRecordDetailInnerFragment();
        Bundle args = new Bundle();
        // The key is this fragment's class name, not the order's, and handleArguments reads with
        // the same key.
        args.putSerializable(OrderRecordDetailInnerFragment.class.getSimpleName(), order);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.order = (SettlementOrder) arguments.getSerializable(OrderRecordDetailInnerFragment.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_detail_inner, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        // Must run before the binders, which read placeholderText and fundUnit.
        placeholderText = TextHelper.buildRelativeSizeSpanAll(getString(R.string.null_replace), 1.2f);
        fundUnit = order.isFundTypeMoney() ? " 美元" : " 积分";
        bindProfitAndPosition();
        bindTradeInfo();
        bindPriceInfo();
        bindOvernightInfo();
    }

    private void bindProfitAndPosition() {
        TextView tvBuyPosition = (TextView) findView(R.id.tv_buy_position_txt);
        // Type 1 styles the badge as long; every other value is styled as short.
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
        if (order.isEntrustFail()) { // 对委托失败处理
            // A failed entrust shows the placeholder in red in both fields: the enlarged span for
            // the ratio and the plain string resource for the amount.
            originalProfit.setTextColor(getResources().getColor(R.color.red_main));
            convertedProfit.setTextColor(getResources().getColor(R.color.red_main));
            originalProfit.setText(placeholderText);
            convertedProfit.setText(R.string.null_replace);
        } else {
            // 亏损盈利处理
            float profit = order.getLossProfit();
            // A zero profit counts as a gain, red with a leading plus; negative values get green
            // and no added sign.
            if (profit >= 0) {
                convertedProfit.setTextColor(getResources().getColor(R.color.red_main));
                convertedProfit.setText(TextHelper.buildColoredRelativeSpan("+" + PriceFormatter.formatTwoDecimalsHalfUp(profit), 0.5f, getResources().getColor(R.color.red_main), fundUnit));
            } else {
                convertedProfit.setTextColor(getResources().getColor(R.color.green_main));
                convertedProfit.setText(TextHelper.buildColoredRelativeSpan(PriceFormatter.formatTwoDecimalsHalfUp(profit), 0.5f, getResources().getColor(R.color.green_main), fundUnit));
            }

            // 盈亏收益率
            originalProfit.setVisibility(View.VISIBLE);
            // Ratio of profit to held margin, with a margin of 0 treated as 1 to keep the float
            // division finite. Profit -30 on margin 600 gives -0.05, while a margin of 0 leaves
            // the ratio equal to the profit.
            float showProfit = profit / (order.getHoldFund() == 0.0f ? 1.0f : order.getHoldFund());

            if (profit >= 0) {
                originalProfit.setTextColor(getResources().getColor(R.color.red_main));
                originalProfit.setText("+" + PriceFormatter.formatRatioPercent(showProfit));
            } else {
                originalProfit.setTextColor(getResources().getColor(R.color.green_main));
                originalProfit.setText(PriceFormatter.formatRatioPercent(showProfit));
            }
        }
    }

    /**
     * Fills variety, lot count, margin, fee and rate. Margin and fee are rounded half up to two
     * decimals, with fundUnit in a 0.8 relative-size span.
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
                // A rate of exactly 1 hides the whole rate row; any other value is shown as is.
                tvRate.setText(String.valueOf(order.getRate()));
            } else {
                llRate.setVisibility(View.GONE);
            }

            // 对委托失败的处理
            if (order.isEntrustFail()) {
                // Set after the real values, so on a failed entrust the placeholder replaces them.
                tvTradeMargin.setText(placeholderText);
                tvTradeCost.setText(placeholderText);
            }
        }
    }

    /**
     * Close type is set only when its string is non-null, and buy type only for market or limit
     * orders; otherwise those views keep the layout text.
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
                // Runs last so the placeholder replaces prices, dates and close type; the order id
                // and buy type keep their real values.
                tvPurchasePrice.setText(placeholderText);
                tvSalePrice.setText(placeholderText);

                tvPurchaseDate.setText(placeholderText);
                tvSaleDate.setText(placeholderText);

                tvSaleType.setText(placeholderText);
            }
        }
    }

    /**
     * With no defer and no trail stop, the whole overnight block is hidden. With no defer but a
     * trail stop, only the trail row shows and the defer fund and fee rows are hidden. With defer,
     * fund and interest are filled, plus the trail row when there is a trail stop.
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
        } else {// 如果有账户过夜
            if (order.isTrailStopOrder()) { // 如果有账户过夜，且有移动止损
                findView(R.id.tab_row_trail).setVisibility(View.VISIBLE);
            }
            TextView tvOvernightFund = (TextView) findView(R.id.tv_overnight_fund); // 过夜资金
            TextView tvOvernightInterest = (TextView) findView(R.id.tv_overnight_interest); // 过夜利息

            // Amounts use formatWanOrPlainHuge and the literal dollar unit string, whatever
            // fundUnit holds.
            tvOvernightFund.setText(PriceFormatter.formatWanOrPlainHuge(order.getDeferFund()) + "美元");
            tvOvernightInterest.setText(PriceFormatter.formatWanOrPlainHuge(order.getDeferInterest()) + "美元");
        }
    }

    /**
     * Searches the fragment's root view from getView(), so it is only valid once onCreateView has
     * returned.
     */
    private View findView(int viewId) {
        return getView().findViewById(viewId);
    }
}
