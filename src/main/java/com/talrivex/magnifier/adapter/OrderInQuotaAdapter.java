/*
 * Binds position orders to swipeable RecyclerView rows. Each row shows stop profit and loss,
 * current profit, hold count, the buy→sale price and the trade direction. Its modify, detail and
 * close-out buttons are passed on to an OrderActionListener. A parallel list of booleans keeps
 * each row's swipe-open state by position: setOrders resets it to all closed, the swipe listener
 * updates it, and every bind reapplies it so recycled views show the right state. The row opened
 * most recently is remembered so closeOpenedSwipe can shut it.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.widget.SimpleSwipeHorizontalLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionUtil;
import unnamed.PriceFormatter;

/**
 * 行情页持仓单适配器
 * <p>
 * 每个列表项的滑动打开状态按位置保存，
 * 绑定时通过swipeLayout.setCurrentState()恢复，
 * onSwipeOpen()/onSwipeClose()会设置改变状态
 *
 * @see OrderInQuotaAdapter#setOrders
 * @see SimpleSwipeHorizontalLayout#setCurrentState(boolean)
 * @see SimpleSwipeHorizontalLayout#close()
 */
public class OrderInQuotaAdapter extends RecyclerView.Adapter {

    /**
     * Read by position in onBindViewHolder and replaced as a whole by setOrders.
     */
    private List<PositionOrder> orders;

    /**
     * Placed before every money amount in a row: the stop-profit and stop-loss text and the
     * profit.
     */
    private String currencySymbol;

    /**
     * Receives each button tap together with that row's order; set through setOrderListener.
     */
    private OrderActionListener listener;

    /**
     * Set by onSwipeOpen to the row that opened last; closeOpenedSwipe closes it.
     */
    private SimpleSwipeHorizontalLayout openedSwipeLayout;

    /**
     * Holds one open flag per order, at the same index as the order's position. The list is
     * filled in the constructor and in setOrders, where its size is matched to the orders.
     */
    private List<Boolean> swipeOpenStates;

    public OrderInQuotaAdapter(List<PositionOrder> orders, String currencySymbol) {
        this.orders = orders;
        this.currencySymbol = currencySymbol;
        swipeOpenStates = new ArrayList<>();
        // Starts every row closed. The loop runs after orders is assigned, so getItemCount already
        // counts the new list.
        for (int i = 0; i < getItemCount(); i++) {
            swipeOpenStates.add(false);
        }
    }

    public void setOrders(List<PositionOrder> orders) {
        this.orders = orders;

        // Cleared and refilled before notifyDataSetChanged, so the flags match the new order count
        // when rows are rebound and read swipeOpenStates.get(position). For example, going from 5
        // orders to 3 leaves exactly 3 false flags.
        swipeOpenStates.clear();
        for (int i = 0; i < getItemCount(); i++) {
            swipeOpenStates.add(false);
        }

        notifyDataSetChanged();
    }

    public void setOrderListener(OrderActionListener listener) {
        this.listener = listener;
    }

    /**
     * 关闭打开的列表项
     */
    public void closeOpenedSwipe() {
        if (openedSwipeLayout != null) {
            openedSwipeLayout.close();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_quota, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final OrderViewHolder viewHolder = (OrderViewHolder) holder;
        final PositionOrder order = orders.get(position);

        // 止盈止损
        viewHolder.lossProfitView.setText("止盈" + currencySymbol + order.getAllStopProfitShow()
                + " / 止损-" + currencySymbol + PriceFormatter.formatTwoDecimals(order.getStopLossRate()));

        // 盈亏
        double profit = order.getProfitOrigin();
        String profitPrefix = "";
        // Profit of zero or more is shown in red and a loss in green. The minus sign is added
        // here, because the amount itself is printed without its sign.
        int profitColor = ContextCompat.getColor(viewHolder.lossProfitView.getContext(), R.color.red_main1);
        if (profit < 0) {
            profitPrefix = "-";
            profitColor = ContextCompat.getColor(viewHolder.lossProfitView.getContext(), R.color.green_main1);
        }
        viewHolder.profitView.setTextColor(profitColor);
        // The formatted string is parsed back into a BigDecimal only to drop its sign, so a loss
        // reads as "-", then the symbol, then the unsigned amount. A zero profit gets no prefix.
        String profitText = profitPrefix + currencySymbol
                + new BigDecimal(PriceFormatter.formatTwoDecimalsHalfUp((Number) profit)).abs();
        viewHolder.profitView.setText(profitText);

        // The hold count is passed as the format argument of R.string.hand.
        viewHolder.multipleView.setText(viewHolder.lossProfitView.getContext().getString(
                R.string.hand, order.getHoldCount()));
        viewHolder.pointsView.setText(order.getBuyPriceShow() + "→" + order.getSalePriceShow());
        // isLongPosition picks the label, text colour and outline together: a long position is 买入
        // in red, a short one is 卖出 in green.
        viewHolder.tradeTypeView.setText(order.isLongPosition() ? "买入" : "卖出");
        viewHolder.tradeTypeView.setTextColor(ContextCompat.getColor(viewHolder.tradeTypeView.getContext(),
                order.isLongPosition() ? R.color.red_main1 : R.color.green_main1));
        viewHolder.tradeTypeView.setBackgroundResource(order.isLongPosition()
                ? R.drawable.shape_stroke_red_corner3 : R.drawable.shape_stroke_green_corner3);

        // Click listeners are set again on every bind, so each button reports the order of the row
        // shown now and not one from an earlier binding of this recycled view.
        viewHolder.modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onModify(order);
            }
        });
        viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetail(order);
            }
        });
        viewHolder.closeOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseOut(order);
            }
        });

        // Replaced on each bind and captures this bind's position, so the flag it writes belongs
        // to the row as bound now. Only open and close change state.
        viewHolder.swipeLayout.setOnSwipeListener(new SimpleSwipeHorizontalLayout.SwipeListener() {
            @Override
            public void onSwipeOpen() {
                openedSwipeLayout = viewHolder.swipeLayout;

                swipeOpenStates.set(position, true);
            }

            @Override
            public void onSwipeClose() {
                swipeOpenStates.set(position, false);
            }

            @Override
            public void onSwipeMove() {

            }

            @Override
            public void onSwipeEnd() {

            }

            @Override
            public void onSwipeCancel() {

            }
        });

        // Applied on every bind, because a recycled view may still show the swipe state of the row
        // it held before.
        viewHolder.swipeLayout.setCurrentState(swipeOpenStates.get(position));
    }

    @Override
    public int getItemCount() {
        // Also sets the size of swipeOpenStates in the constructor and in setOrders.
        return CollectionUtil.sizeOf(orders);
    }

    /**
     * Callbacks for the three row buttons, each given the order of the row that was tapped.
     */
    public interface OrderActionListener {

        void onModify(PositionOrder order);

        void onDetail(PositionOrder order);

        void onCloseOut(PositionOrder order);
    }

    /**
     * Looks up its views once, when the item_order_quota layout is inflated, so binding only has
     * to set values.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {

        SimpleSwipeHorizontalLayout swipeLayout;

        TextView lossProfitView;

        TextView profitView;

        TextView multipleView;

        TextView pointsView;

        TextView tradeTypeView;

        View modifyButton, detailButton, closeOutButton;

        public OrderViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SimpleSwipeHorizontalLayout) itemView.findViewById(R.id.swipe_layout);
            lossProfitView = (TextView) itemView.findViewById(R.id.tv_loss_profit);
            multipleView = (TextView) itemView.findViewById(R.id.tv_multiple);
            pointsView = (TextView) itemView.findViewById(R.id.tv_points);
            profitView = (TextView) itemView.findViewById(R.id.tv_profit);
            tradeTypeView = (TextView) itemView.findViewById(R.id.tv_tradeType);

            modifyButton = itemView.findViewById(R.id.btn_modify);
            detailButton = itemView.findViewById(R.id.btn_detail);
            closeOutButton = itemView.findViewById(R.id.btn_close_out);
        }
    }
}
