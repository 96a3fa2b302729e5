/*
 * Lists the entrust orders still open for one fund type, each with a revoke label. onCreate reads
 * fund_type and creates the order list and adapter once. onCreateView wraps that adapter in a new
 * ListView each time, and onViewCreated requests the orders. A successful response clears and
 * refills the same list object and then notifies the adapter. Prices are shown as parsed floats
 * when they parse and as the raw server string when they don't.
 */
package com.talrivex.magnifier.fragment.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.order.EntrustingOrder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.Callbacks;
import unnamed.LogUtil;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class EntrustingOrderFragment extends BaseFragment {

    /**
     * 0 when the fragment has no arguments.
     */
    private int fundType;
    /**
     * Refilled in place with clear and addAll rather than replaced, so the list handed to the
     * adapter in onCreate is the one that changes.
     */
    private List<EntrustingOrder> orders;

    private EntrustingOrderAdapter adapter;

    public static EntrustingOrderFragment newInstance(int fundType) {
        EntrustingOrderFragment fragment = new EntrustingOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fund_type", fundType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "fund_type" is only written by newInstance here; it differs from the "fundType"
        // key used by EntrustRecordListFragment.
        fundType = getArguments() != null ? getArguments().getInt("fund_type") : 0;
        orders = new ArrayList<>();
        // Created once per fragment, so it and its rows outlive any re-created list view.
        adapter = new EntrustingOrderAdapter(getActivity(), orders);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView orderListView = createListView();
        return orderListView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request goes out on every view creation, and its results replace the contents of
        // the existing list.
        requestOrders();
    }

    /**
     * A new ListView is built for each view creation but always bound to the same adapter.
     */
    private ListView createListView() {
        ListView listView = new ListView(getActivity());
        listView.setDividerHeight(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setAdapter(adapter);
        return listView;
    }

    private void requestOrders() {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/order/findEntrustTheOrdersList"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .put("fundType", fundType)
                .setType(new TypeToken<ListResponse<EntrustingOrder>>() {}.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<EntrustingOrder>>() {
                    @Override
                    public void onResponse(ListResponse<EntrustingOrder> response) {
                        // Non-success responses leave the previous rows in place.
                        if(response.isSuccess()) {
                            orders.clear();
                            orders.addAll(response.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .send(getSimpleName());
    }

    class EntrustingOrderAdapter extends BaseListAdapter<EntrustingOrder> {

        public EntrustingOrderAdapter(Context context, List<EntrustingOrder> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            EntrustingOrderViewHolder viewHolder;
            if(convertView == null) {
                viewHolder = new EntrustingOrderViewHolder();
                convertView = inflater.inflate(R.layout.listitem_entrust_record, parent, false);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tradeTypeText = (TextView) convertView.findViewById(R.id.tv_tradeType);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.successCountText = (TextView) convertView.findViewById(R.id.tv_success_count);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.pinnedTimeText = (TextView)convertView.findViewById(R.id.tv_pinned_time);
                viewHolder.actText = (TextView)convertView.findViewById(R.id.act);
                viewHolder.operationCheck = (CheckedTextView) convertView.findViewById(R.id.operation);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EntrustingOrderViewHolder) convertView.getTag();
            }
            bindItem(viewHolder, items.get(position));
            return convertView;
        }

        /**
         * Unlike the record list, no day header is set here, so tv_pinned_time is never changed.
         */
        private void bindItem(EntrustingOrderViewHolder viewHolder, EntrustingOrder item) {
            viewHolder.timeText.setText(item.getCreateDateTime());
            viewHolder.nameText.setText(item.productName);
            // 1 is long (red) and any other non-null value is short (green); when tradeDirection
            // is null the badge is not touched.
            if(item.tradeDirection != null){
                if(item.tradeDirection.intValue() == 1){
                    viewHolder.tradeTypeText.setText(R.string.long_type);
                    viewHolder.tradeTypeText.setTextColor(context.getResources().getColor(R.color.red_main));
                    viewHolder.tradeTypeText.setBackgroundResource(R.drawable.shape_gold_circle_red);
                }else{
                    viewHolder.tradeTypeText.setText(R.string.short_type);
                    viewHolder.tradeTypeText.setTextColor(context.getResources().getColor(R.color.green_main));
                    viewHolder.tradeTypeText.setBackgroundResource(R.drawable.shape_gold_circle_green);
                }
            }
            // Both counts come from the buy fields, whichever side the order is on.
            viewHolder.countText.setText(getString(R.string.entrust_volume2, item.buyEntrustCount));
            viewHolder.successCountText.setText(getString(R.string.volume_string) + " "+ item.buySuccessCount);
            // -1000 marks a price that could not be parsed
            float price = -1000;
            try {
                price = Float.parseFloat(item.entrustBuyPrice);
            } catch (NumberFormatException e) {
                LogUtil.error(e);
            }
            // "12.50" parses and displays as 12.5. Text that does not parse keeps the -1000
            // marker, so the raw string is shown instead, and a real price of -1000 is also shown
            // as the raw string.
            viewHolder.priceText.setText(getString(R.string.entrust_price, (price != -1000) ? price : item.entrustBuyPrice));

            //撤单按钮
            viewHolder.operationCheck.setText(R.string.revoke);
            // Every open order gets the same unchecked revoke button; this binding sets no click
            // handling.
            viewHolder.operationCheck.setTextColor(getResources().getColor(R.color.gold_main_lt));
            viewHolder.operationCheck.setChecked(false);
            viewHolder.operationCheck.setBackgroundResource(R.drawable.bg_chart_selector);
            // Orders that are neither buy nor sell get no action label from this method.
            if(item.isBuy()) {
                viewHolder.actText.setText(R.string.str_buy);
            } else if (item.isSell()) {
                viewHolder.actText.setText(R.string.str_sell);
            }
        }

        /**
         * Holds the same nine listitem_entrust_record views as the record list's holder, cached
         * once per inflated row.
         */
        class EntrustingOrderViewHolder {

            TextView timeText;
            TextView tradeTypeText;
            TextView nameText;
            TextView countText;//委托量
            TextView successCountText;//成交量
            TextView priceText;
            TextView pinnedTimeText;
            TextView actText;
            CheckedTextView operationCheck;
        }
    }
}
