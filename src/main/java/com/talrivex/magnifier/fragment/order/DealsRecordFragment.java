/*
 * Shows the entrust and fill records of one order as a list of cards. The fragment takes its
 * arguments either as a serialized PositionOrder or as separate orderId, fundType and profit
 * values, and handleArguments copies them into fields. onCreateView builds the list in code,
 * creates the adapter with fundType and profit, and then sends the request. A successful,
 * non-empty response replaces the adapter's records. Every row takes its long or short badge from
 * the fragment's fundType, and only sell rows of the deal type show the profit amount.
 */
package com.talrivex.magnifier.fragment.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;
import com.talrivex.magnifier.model.order.DealRecord;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.Callbacks;
import unnamed.DisplayUtil;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class DealsRecordFragment extends BaseFragment {
    private String orderId;
    /**
     * Defaults to 1, which the adapter draws as long; both argument paths in handleArguments
     * overwrite it.
     */
    private int fundType = 1;
    /**
     * Boxed so that null can mean no profit is known. The PositionOrder path never sets it, so
     * with that factory no row shows an amount.
     */
    private Float profit;//盈亏
    private DealRecordAdapter adapter;

    public static DealsRecordFragment newInstance(String orderId,int fundType,float profit) {
        DealsRecordFragment dealsRecordFragment = new DealsRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderId",orderId);
        bundle.putInt("fundType",fundType);
        bundle.putFloat("profit",profit);
        dealsRecordFragment.setArguments(bundle);
        return dealsRecordFragment;
    }
    public static DealsRecordFragment newInstance(PositionOrder order) {
        DealsRecordFragment dealsRecordFragment = new DealsRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PositionOrder.class.getSimpleName(), order);
        dealsRecordFragment.setArguments(bundle);
        return dealsRecordFragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Looked up under the same key that newInstance(PositionOrder) writes, so a non-null
        // result means that factory was used.
        PositionOrder positionOrder = (PositionOrder) bundle.getSerializable(PositionOrder.class.getSimpleName());
        if (positionOrder != null) {
            this.orderId = positionOrder.getOrderId();
            this.fundType = positionOrder.getTradeType();
        }else{
            // Bundle.getInt and getFloat return 0 for absent keys, so on this path profit is never
            // null, only possibly 0.
            this.orderId = bundle.getString("orderId");
            this.fundType = bundle.getInt("fundType");
            this.profit = bundle.getFloat("profit");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        ListView dealRecordListView = new ListView(getActivity());
        // -1 is MATCH_PARENT for both width and height; the 25dp top margin separates the list
        // from the content above it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-1);
        layoutParams.setMargins(0,(int)DisplayUtil.dpToPx(25),0,0);
        dealRecordListView.setLayoutParams(layoutParams);
        dealRecordListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        dealRecordListView.setDividerHeight((int)DisplayUtil.dpToPx(10));
        dealRecordListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter starts with no list and fundType and profit are fixed here, so
        // handleArguments must already have filled those fields when the view is created.
        adapter = new DealRecordAdapter(getActivity(),null,fundType);
        adapter.setProfit(profit);
        dealRecordListView.setAdapter(adapter);
        view.addView(dealRecordListView);
        // Sent on every view creation; the response goes to the adapter built on this pass.
        requestDealRecords();
        return view;
    }

    private void requestDealRecords(){
        // The request carries only the session token and orderId, and its send tag is the
        // fragment's simple name.
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/order/findEntrustAndSuccRecord"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .put("orderId", (Object) orderId)
                .setType(new TypeToken<ListResponse<DealRecord>>() {}.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<DealRecord>>() {
                    @Override
                    public void onResponse(ListResponse<DealRecord> response) {
                        // A failed or empty response leaves the current rows as they are; no empty
                        // state is drawn.
                        if(response.isSuccess() && response.hasData()){
                            adapter.setRecords(response.getData());
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener())
                .build()
                .send(getSimpleName());
    }

    /**
     * Static, so it reads fundType and profit only from its own copies rather than from the
     * fragment.
     */
    static class DealRecordAdapter extends BaseListAdapter<DealRecord>{
        private int fundType;
        private Float profit;//盈亏

        public DealRecordAdapter(Context context, List<DealRecord> items,int fundType) {
            super(context, items);
            this.fundType = fundType;
        }
        public void setProfit(Float profit){this.profit = profit;}
        /**
         * Swaps the list reference rather than copying it, then asks the ListView to redraw.
         */
        public void setRecords(List<DealRecord> records){
            this.items = records;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            DealRecordViewHolder viewHolder = null;
            // Inflates and caches views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if(convertView == null){
                convertView = inflateItem(R.layout.listitem_deal_record,viewGroup);
                viewHolder = new DealRecordViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (DealRecordViewHolder) convertView.getTag();
            }
            DealRecord dealRecord = (DealRecord) getItem(position);
            bindRecord(dealRecord,viewHolder);
            return convertView;
        }
        private void bindRecord(DealRecord record,DealRecordViewHolder viewHolder){
            // Checked for every record that is not an entrust, that is, for deal and deal-result
            // rows.
            viewHolder.titleCheck.setChecked(!record.isTypeEntrust());
            viewHolder.titleCheck.setText(record.getFormatTime()+"   "+ record.typeFmt);
            viewHolder.nameText.setText(record.productName);
            // 1 means long (red badge); any other value means short (green). The value is per
            // fragment, so all rows get the same badge.
            if(fundType == 1){
                viewHolder.tradeTypeText.setText("多");
                viewHolder.tradeTypeText.setTextColor(ContextCompat.getColor(context,R.color.red_main));
                viewHolder.tradeTypeText.setBackgroundResource(R.drawable.shape_gold_circle_red);
            }else{
                viewHolder.tradeTypeText.setText("空");
                viewHolder.tradeTypeText.setTextColor(ContextCompat.getColor(context,R.color.green_main));
                viewHolder.tradeTypeText.setBackgroundResource(R.drawable.shape_gold_circle_green);

            }
            if(record.isBuy()){
                viewHolder.bugText.setText(record.tradeTypeFmt);
            }else{//卖
                SpannableString text;
                // Only a sell row of the deal type gets the amount. Other sell rows, and deal rows
                // when profit is null, show the plain label.
                if(record.isTypeDeal() && profit != null){//成交
                    // Losses keep the raw float text and green, for example -3.5f becomes "-3.5".
                    // A value of 0 or more turns red and gets a "+" and the two-decimal formatter,
                    // so 0 counts as a gain.
                    String price = String.valueOf(profit);
                    int color = ContextCompat.getColor(context,R.color.green_main);
                    if(profit >= 0){
                        color = ContextCompat.getColor(context,R.color.red_main);
                        price = "+"+PriceFormatter.formatPatternDecimals((Number) profit,2);
                    }
                    // Only the appended amount carries the color; the label before it keeps the
                    // view's own text color.
                    text = TextHelper.buildColoredSuffix(record.tradeTypeFmt+" ", price + "美元", color);
                }else{
                    text = new SpannableString(record.tradeTypeFmt);
                }
                viewHolder.bugText.setText(text);
            }
            //TYPE_ENTRUST:委托   TYPE_DEAL:成交
            if(record.isTypeEntrust()){
                // The two right-hand texts reuse record.other and record.count with a meaning that
                // depends on the type: method and quantity for entrusts, average price and
                // quantity for deals, and filled and failed quantity for deal results.
                viewHolder.rightTopText.setText("委托方式  "+record.other);
                viewHolder.rightBottomText.setText("委托数量  "+record.count);
            }else if(record.isTypeDeal()){
                viewHolder.rightTopText.setText("成交均价  "+record.other);
                viewHolder.rightBottomText.setText("成交数量  "+record.count);
            }else if(record.isTypeDealResult()){
                //成交结果
                viewHolder.rightTopText.setText("成交数量  "+record.other);
                viewHolder.rightBottomText.setText("失败数量  "+record.count);
            }

        }



        /**
         * Caches the six child views of listitem_deal_record so that binding a row does no
         * findViewById lookups.
         */
        class DealRecordViewHolder{
            public CheckedTextView titleCheck;
            public TextView nameText,bugText,tradeTypeText,rightTopText,rightBottomText;

            public DealRecordViewHolder(View view){
                titleCheck = (CheckedTextView)view.findViewById(R.id.title);
                nameText = (TextView)view.findViewById(R.id.tv_name);
                tradeTypeText = (TextView)view.findViewById(R.id.tv_trade_type);
                bugText = (TextView)view.findViewById(R.id.tv_bug);
                rightTopText = (TextView)view.findViewById(R.id.tv_right_top);
                rightBottomText = (TextView)view.findViewById(R.id.tv_right_bottom);
            }
        }
    }

}
