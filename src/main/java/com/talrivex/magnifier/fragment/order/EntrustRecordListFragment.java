/*
 * Shows a paged history of entrust records for one fund type in a pull-to-refresh list.
 * onViewCreated creates the adapter over a new list and asks for page 1. Each successful response
 * appends its rows to entrustedOrders, advances page and passes the list to the adapter. Pulling
 * down cancels requests sent under this class's simple name, starts a new list and resets page to
 * 1, while pulling up asks for the next page. Both callbacks end the refresh indicator, and rows
 * show a day header whenever their buy day differs from the row above.
 */
package com.talrivex.magnifier.fragment.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.futures.EntrustedOrder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class EntrustRecordListFragment extends Fragment {

    private static final String FUND_TYPE_KEY = "fundType";

    private int fundType;
    /**
     * The next page to request. It starts at 1 and advances only when a response succeeds.
     */
    private int page = 1;
    private ListView listView;
    private PullToRefreshListView pullListView;
    private EntrustedOrderAdapter adapter;
    /**
     * The list the adapter reads. Pull-down replaces it, so refreshAdapter must hand each new
     * reference back to the adapter.
     */
    private List<EntrustedOrder> entrustedOrders;

    public static EntrustRecordListFragment newInstance(int fundType){
        EntrustRecordListFragment fragment = new EntrustRecordListFragment();
        Bundle args = new Bundle();
        args.putInt(FUND_TYPE_KEY,fundType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fundType stays 0.
        if(getArguments() != null){
            fundType = getArguments().getInt(FUND_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //使用刷新
        pullListView = new PullToRefreshListView(getActivity());
        // Adapter, selector and divider settings go on this inner ListView, not on the
        // pull-to-refresh wrapper.
        listView = pullListView.getRefreshableView();

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(0);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the 30dp margin is converted
        // to pixels for the current screen density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1,-2);
        int margin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,getActivity().getResources().getDisplayMetrics()));
        layoutParams.setMargins(margin,margin,margin,margin);
        pullListView.setLayoutParams(layoutParams);

        pullListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // BOTH turns on pull-down (reload) and pull-up (load more), which map to the two listener
        // methods below.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setHorizontalScrollBarEnabled(false);
        pullListView.setVerticalScrollBarEnabled(false);
        // 设置刷新监听
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//pulldown，下拉
                //do the refresh
                // A pending request is cancelled, so its page is not appended as well.
                RequestHelper.cancelRequests(EntrustRecordListFragment.this.getClass().getSimpleName());
                // Until the first page arrives, the adapter still shows the old rows, because
                // refreshAdapter is what hands it this new list.
                entrustedOrders = new ArrayList<EntrustedOrder>();
                page = 1;//重置page
                requestEntrustRecords();
            }

            // Loads the next page without cancelling anything. With page at 2 after the first
            // load, this asks for page 2 and moves page to 3 on success.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//pullup，上拉
                //do the loadmore
                requestEntrustRecords();
            }
        });
        return pullListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the request, because the response appends to entrustedOrders and redraws
        // through the adapter, and both are created here.
        setupAdapter();
        requestEntrustRecords();
    }
    private void setupAdapter(){
        entrustedOrders = new ArrayList<>();
        adapter = new EntrustedOrderAdapter(getActivity(), entrustedOrders);
        listView.setAdapter(adapter);
    }

    private void requestEntrustRecords(){
        // Pages hold 10 rows, and the request is tagged with the class's simple name so that
        // pull-down can cancel it.
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/order/findEntrustRecord"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .put("fundType",fundType)
                .put("page",page)
                .put("rows",10)
                .setType(new TypeToken<ListResponse<EntrustedOrder>>(){}.getType())
                .setListener(new Callbacks.ResponseListener<ListResponse<EntrustedOrder>>() {
                    @Override
                    public void onResponse(ListResponse<EntrustedOrder> response) {
                        if(response.isSuccess() && response.getData() != null){
                            // Advances even when the page comes back empty but non-null, so
                            // repeated pull-ups keep moving past the end.
                            page++;
                            entrustedOrders.addAll(response.getData());
                            refreshAdapter();
                        }
                        // Runs whatever the outcome, so the pull indicator also stops when
                        // isSuccess is false.
                        pullListView.onRefreshComplete();
                    }
                })
                .setErrorListener(new VolleyErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        // Without this, a network error would leave the list stuck in its
                        // refreshing state.
                        pullListView.onRefreshComplete();
                    }
                })
                .build()
                .send(getClass().getSimpleName());
    }

    private void refreshAdapter(){
        // setData only swaps the reference; the notify call below is what makes the ListView
        // redraw.
        adapter.setData(entrustedOrders);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inner rather than static, although it uses only its own items and context.
     */
    class EntrustedOrderAdapter extends BaseListAdapter<EntrustedOrder>{

        class EntrustRecordViewHolder{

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

        public EntrustedOrderAdapter(Context context, List<EntrustedOrder> items) {
            super(context, items);
        }

        /**
         * Takes the list by reference and does not notify; refreshAdapter follows it with
         * notifyDataSetChanged.
         */
        public void setData(List<EntrustedOrder> items){
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            LayoutInflater inflater = LayoutInflater.from(context);
            EntrustRecordViewHolder viewHolder = null;
            // Each row's views are looked up once and cached in a holder in the view's tag;
            // recycled rows reuse that holder.
            if(convertView == null) {
                viewHolder = new EntrustRecordViewHolder();

                convertView = inflater.inflate(R.layout.listitem_entrust_record, viewGroup,false);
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
                viewHolder = (EntrustRecordViewHolder) convertView.getTag();
            }

            bindItem(viewHolder, items.get(position));
            // Header visibility is set on every bind, so a recycled row never keeps a header from
            // its previous position.
            bindDateHeader(viewHolder, position);


            return convertView;
        }

        /**
         * Days A, A, B give a header "A" at row 0, none at row 1 and "B" at row 2. Rows after the
         * first need a non-null getBuyDateDay for the equals comparison.
         */
        private void bindDateHeader(EntrustRecordViewHolder viewHolder, int position){
            if(position == 0){
                viewHolder.pinnedTimeText.setVisibility(View.VISIBLE);
                viewHolder.pinnedTimeText.setText(items.get(0).getBuyDateDay());
            }else{
                //比较当前item的时间是否与上一个item的时间不同
                String currentDate = items.get(position).getBuyDateDay();
                String previousDate = items.get(position-1).getBuyDateDay();
                if(currentDate.equals(previousDate)){
                    viewHolder.pinnedTimeText.setVisibility(View.GONE);
                }else{
                    viewHolder.pinnedTimeText.setVisibility(View.VISIBLE);
                    viewHolder.pinnedTimeText.setText(items.get(position).getBuyDateDay());
                }
            }
        }

        private void bindItem(EntrustRecordViewHolder viewHolder, EntrustedOrder item){
            viewHolder.timeText.setText(item.getBuyDateShow());
            viewHolder.nameText.setText(item.getProductName());

            // The buy or sell flag picks which success count is shown, along with the action
            // label.
            if(item.isBuy()){
                viewHolder.actText.setText("买");
                viewHolder.successCountText.setText("成交量 "+item.getBuySuccCount());
            }else{
                viewHolder.actText.setText("卖");
                viewHolder.successCountText.setText("成交量 "+item.getSellSuccCount());
            }
            // Long or short comes from each item here, not from the fragment's fundType.
            if(item.isLong()){
                viewHolder.tradeTypeText.setText("多");
                viewHolder.tradeTypeText.setTextColor(context.getResources().getColor(R.color.red_main));
                viewHolder.tradeTypeText.setBackgroundResource(R.drawable.shape_gold_circle_red);
            }else{
                viewHolder.tradeTypeText.setText("空");
                viewHolder.tradeTypeText.setTextColor(context.getResources().getColor(R.color.green_main));
                viewHolder.tradeTypeText.setBackgroundResource(R.drawable.shape_gold_circle_green);
            }

            viewHolder.countText.setText("委托量 "+item.getEntrustCount());
            viewHolder.priceText.setText("委托价 "+item.getEntrustPrice());
            // Records are finished, so the button is always unchecked with the same background,
            // and only its label shows whether it was triggered or revoked.
            boolean hasTrigger = item.hasTrigger();
            viewHolder.operationCheck.setText(hasTrigger?"已触发":"已撤销");

            viewHolder.operationCheck.setChecked(false);
            viewHolder.operationCheck.setBackgroundResource(R.drawable.bg_chart_selector);
        }
    }

}
