/*
 * Shows settled orders in a list grouped under day headers, with lots, product name, sale
 * operation, settlement time, trade direction, profit and profit rate on each row. getView reuses
 * an OrderViewHolder and attaches a tap handler to the tip view that reports the row's order to
 * the OrderClickListener. It then runs bindDate and bindOrder. Orders whose entrust failed show
 * dashes for profit and rate and hide the direction badge. items, inflater and context come from
 * AbstractDateListAdapter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;
import com.yy.qihuo.R;

import java.util.List;

public class SettlementOrderAdapter extends AbstractDateListAdapter<SettlementOrder> {
    private OrderClickListener listener;

    public void setListener(OrderClickListener listener) {
        this.listener = listener;
    }

    public SettlementOrderAdapter(Context context, List<SettlementOrder> list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = inflater.inflate(R.layout.adapter_futures_order_list, parent, false);

            holder.pinnedTimeView = (TextView) convertView.findViewById(R.id.tv_pinned_time);
            holder.dateTimeView = (TextView) convertView.findViewById(R.id.tv_date_and_time);
            holder.multipleView = (TextView) convertView.findViewById(R.id.tv_multiple);
            holder.tradeTypeView = (TextView) convertView.findViewById(R.id.tv_trade_type);
            holder.profitView = (TextView) convertView.findViewById(R.id.tv_profit);
            holder.closePositionView = (TextView) convertView.findViewById(R.id.close_position_type);
            holder.profitRateView = (TextView) convertView.findViewById(R.id.profit_rate);
            holder.futuresNameView = (TextView) convertView.findViewById(R.id.futures_name);
            holder.saleOperationView = (TextView) convertView.findViewById(R.id.Sale_operation);
            holder.tipView = convertView.findViewById(R.id.tip);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // The handler is reattached on every bind so that the captured position matches the row's
        // current item. The listener field is read at tap time, so a listener set later still
        // receives clicks.
        holder.tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOrderClick((SettlementOrder) getItem(position));
                }
            }
        });
        bindDate(holder, position);
        bindOrder(holder, position);
        return convertView;
    }

    /**
     * A day header shows on the first row and wherever a row's day differs from the row above it.
     * Days X, X, Y give headers on rows 0 and 2 only, so same-day orders must be adjacent to share
     * one header.
     */
    private void bindDate(OrderViewHolder holder, int position) {
        SettlementOrder futuresOrder = items.get(position);
        if (position == 0) {
            holder.pinnedTimeView.setVisibility(View.VISIBLE);
            holder.pinnedTimeView.setText(futuresOrder.getSaleDateDay());
        } else {
            SettlementOrder preFuturesOrder = items.get(position - 1);
            if (futuresOrder.getSaleDateDay().equals(preFuturesOrder.getSaleDateDay())) {
                holder.pinnedTimeView.setVisibility(View.GONE);
            } else {
                holder.pinnedTimeView.setVisibility(View.VISIBLE);
                holder.pinnedTimeView.setText(futuresOrder.getSaleDateDay());
            }
        }
    }

    private void bindOrder(OrderViewHolder holder, int position) {
        SettlementOrder futuresOrder = items.get(position);
        if (futuresOrder != null) {
            // The count is followed by a fixed unit character.
            holder.multipleView.setText(futuresOrder.getCount() + "手");
            holder.futuresNameView.setText(futuresOrder.getProductName());

            // A failed entrust shows a fixed failure label. Otherwise the row shows the sale
            // operation text, or a default market-price sale label when that text is null.
            if (futuresOrder.isEntrustFail()) {
                holder.saleOperationView.setText("委托失败");
            } else {
                if (futuresOrder.getSaleOperationString() == null) {
                    holder.saleOperationView.setText(R.string.market_price_sale);
                } else {
                    holder.saleOperationView.setText(futuresOrder.getSaleOperationString());
                }
            }

            String date = futuresOrder.getBalanceDateShow();
            if (!TextUtils.isEmpty(date)) {
                holder.dateTimeView.setText(date);
            } else {
                holder.dateTimeView.setText("");
            }

            // bindDirection sets the badge back to VISIBLE, undoing the INVISIBLE a recycled
            // failed-order row may still carry.
            if (!futuresOrder.isEntrustFail()) {
                bindDirection(holder.tradeTypeView, futuresOrder.getTradeType());
            } else {
                holder.tradeTypeView.setVisibility(View.INVISIBLE);
            }

            if (futuresOrder.getSaleOperationString() != null) {
                holder.closePositionView.setText(futuresOrder.getSaleOperationString());
            }

            bindProfitText(holder.profitView, futuresOrder);
            // Failed orders have no rate, so the view shows dashes in orange.
            if (!futuresOrder.isEntrustFail()) {
                bindRate(holder.profitRateView, futuresOrder.getLossProfit(), futuresOrder.getHoldFund());
            } else {
                holder.profitRateView.setText("--%");
                holder.profitRateView.setTextColor(context.getResources().getColor(R.color.quotation_orange));
            }
        }

    }

    /**
     * Builds the profit text through TextHelper.buildColoredRelativeSpan with a unit suffix, which
     * switches when isFundTypeMoney is true. A failed entrust shows "--". Zero or positive profit
     * gets a "+" prefix in orange, and negative profit is shown in green with no added prefix.
     */
    private void bindProfitText(TextView profitView, SettlementOrder futuresOrder) {
        String baseUnit = " 积分";
        if (futuresOrder.isFundTypeMoney()) {
            baseUnit = " 美元";
        }
        if(futuresOrder.isEntrustFail()){
            profitView.setTextColor(context.getResources().getColor(R.color.quotation_orange));
            profitView.setText(
                    TextHelper.buildColoredRelativeSpan("--", 0.5f, context.getResources().getColor(R.color.quotation_orange), baseUnit));
        }else{
            float profit = futuresOrder.getLossProfit();
            if (profit >= 0) {
                profitView.setTextColor(context.getResources().getColor(R.color.quotation_orange));
                profitView.setText(TextHelper.buildColoredRelativeSpan("+" + PriceFormatter.formatTwoDecimalsHalfUp(profit), 0.5f, context.getResources().getColor(R.color.quotation_orange),
                        baseUnit));
            } else {
                profitView.setTextColor(context.getResources().getColor(R.color.quotation_green_new));
                profitView.setText(TextHelper.buildColoredRelativeSpan(PriceFormatter.formatTwoDecimalsHalfUp(profit), 0.5f,
                        context.getResources().getColor(R.color.quotation_green_new), baseUnit));
            }
        }
    }

    /**
     * The rate is profit divided by held funds, so 30 over 200 passes 0.15 to formatRatioPercent.
     * A null hold_funds leaves the view unchanged. A NaN rate, as from 0/0, shows "--%" without
     * changing the color.
     */
    private void bindRate(TextView rateView, float profit, Float hold_funds) {
        if (hold_funds != null) {
            float rate = profit / hold_funds;
            if (Float.isNaN(rate)) {
                rateView.setText("--%");
                return;
            }
            if (profit >= 0) {
                rateView.setText("+" + PriceFormatter.formatRatioPercent(rate));
                rateView.setTextColor(context.getResources().getColor(R.color.quotation_orange));
            } else {
                rateView.setText(PriceFormatter.formatRatioPercent(rate));
                rateView.setTextColor(context.getResources().getColor(R.color.quotation_green_new));
            }
        }
    }

    /**
     * Type 1 shows the long badge in orange on a red circle, and type 2 the short badge in green
     * on a green circle. Other values only make the view visible.
     */
    private void bindDirection(TextView directionView, int tradeType) {
        directionView.setVisibility(View.VISIBLE);
        if (tradeType == 1) {
            directionView.setText("多");
            directionView.setTextColor(context.getResources().getColor(R.color.quotation_orange));
            directionView.setBackgroundResource(R.drawable.shape_gold_circle_red);
        } else if (tradeType == 2) {
            directionView.setText("空");
            directionView.setTextColor(context.getResources().getColor(R.color.quotation_green_new));
            directionView.setBackgroundResource(R.drawable.shape_gold_circle_green);
        }

    }

    class OrderViewHolder {
        TextView pinnedTimeView;
        TextView dateTimeView;
        TextView multipleView;
        TextView tradeTypeView;
        TextView profitView;
        TextView closePositionView;
        TextView profitRateView;
        TextView futuresNameView;
        TextView saleOperationView;
        View tipView;

    }

    /**
     * Receives the order of the row whose tip view was tapped.
     */
    public interface OrderClickListener {
        void onOrderClick(SettlementOrder order);
    }

}
