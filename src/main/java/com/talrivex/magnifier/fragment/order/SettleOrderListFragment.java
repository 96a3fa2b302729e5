/*
 * Shows the user's settlement records for one fund type in a pull-to-refresh list, ten per page.
 * onCreate reads the fund type and creates the list shared with the adapter. onCreateView builds
 * the whole layout in code and requests the first page. Pull-down resets to page 1 and clears the
 * list, pull-up fetches the next page, and onRecordsLoaded appends results and advances the page.
 * Row taps and the adapter's click callback both lead to openOrderDetail.
 */
package com.talrivex.magnifier.fragment.order;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.order.OrderDetailActivity;
import com.talrivex.magnifier.activity.order.OrderRecordActivity;
import com.talrivex.magnifier.base.BaseRequestFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.order.SettlementOrder;
import com.talrivex.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.DisplayUtil;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import unnamed.SettlementOrderAdapter;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class SettleOrderListFragment extends BaseRequestFragment implements SettlementOrderAdapter.OrderClickListener {
    /**
     * Serves both as the argument key and as the request parameter name.
     */
    private static final String FUND_TYPE_KEY = "fundType";
    private PullToRefreshListView listView;
    private SettlementOrderAdapter adapter;
    private TextView emptyView;
    private List<SettlementOrder> orders;
    private int fundType;
    /**
     * Next page to request. It starts at 1 and grows after each successful response, including an
     * empty one.
     */
    private int page = 1;

    public static SettleOrderListFragment newInstance(int fundType) {
        SettleOrderListFragment fragment = new SettleOrderListFragment();
        Bundle args = new Bundle();
        args.putInt(FUND_TYPE_KEY, fundType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fundType stays 0.
        if (getArguments() != null) {
            fundType = getArguments().getInt(FUND_TYPE_KEY);
        }
        // The adapter holds this same list, so every add or clear must be followed by
        // notifyDataSetChanged.
        orders = new ArrayList<>();
        adapter = new SettlementOrderAdapter(getActivity(), orders);
        adapter.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_main2));
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TitleBar emptyTitleBar = (TitleBar) inflater.inflate(R.layout.empty_titlebar, null);
        emptyTitleBar.setTitle(R.string.order_record);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(emptyTitleBar);
        listView = new PullToRefreshListView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, (int) DisplayUtil.dpToPx(0), 0, 0);
        setShowProgress(true);
        int sideMargin = (int) DisplayUtil.dpToPx(0);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(adapter);
        ListView actualListView = listView.getRefreshableView();
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        ListView v = (ListView) listView.getRefreshableView();
        v.setPadding(sideMargin, 0, sideMargin, 0);
        v.setOverScrollMode(View.OVER_SCROLL_NEVER);
        v.setFooterDividersEnabled(false);
        // emptyView is assigned here, before the requestOrders call at the end of this method,
        // which writes its text.
        actualListView.setEmptyView(emptyView = createEmptyView());
        v.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.list_divider)));
        v.setDividerHeight((int) DisplayUtil.dpToPx(1));
        v.setSelector(new ColorDrawable(Color.TRANSPARENT));
        v.setCacheColorHint(Color.TRANSPARENT);
        v.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions that return no item are skipped.
                SettlementOrder data = (SettlementOrder) adapterView.getItemAtPosition(i);
                if (data != null) {
                    openOrderDetail(data);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A pending request is cancelled, so its page is not appended as well.
                RequestHelper.cancelRequests(getSimpleName());
                // The page is reset and the list emptied before the request, so the reply becomes
                // the new first page.
                page = 1;
                orders.clear();
                adapter.notifyDataSetChanged();
                requestOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Uses the current page, which already points past the last loaded one.
                requestOrders();
            }
        });
        rootView.addView(listView);
        requestOrders();
        return rootView;
    }

    private void openOrderDetail(SettlementOrder data) {
        // Inside OrderRecordActivity, that activity shows the detail and receives this fragment.
        // Anywhere else, a separate OrderDetailActivity is started.
        if (getActivity() instanceof OrderRecordActivity) {
            ((OrderRecordActivity) getActivity()).showOrderDetail(this, data);
        } else {
            OrderDetailActivity.start(getActivity(), data);
        }
    }

    private void requestOrders() {
        // The empty view shows a loading text until a response arrives.
        emptyView.setText(R.string.loading_wait);
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put(FUND_TYPE_KEY, fundType);
        params.put("page", page);
        params.put("rows", 10);
        Type type = new TypeToken<Response<List<SettlementOrder>>>() {
        }.getType();
        String api = ApiUrls.buildUrl("/lt-interface/api/order/findBalanceRecord");
        // Requests are tagged with getSimpleName so pull-down can cancel them; this fragment
        // receives both the response and the error.
        new RequestBuilder().url(api).params(params).type(type).listener((Callbacks.ResponseListener) this).errorListener((Callbacks.ErrorListener) this).build()
                .send(getSimpleName());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On error the page is not advanced, so the next pull-up asks for the same page again.
        // This method does not reset the empty view's loading text.
        super.onErrorResponse(error);
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onResponse(Object response) {
        // The cast relies on the type token set in requestOrders.
        onRecordsLoaded((Response<List<SettlementOrder>>) response);
    }

    public void onRecordsLoaded(Response<List<SettlementOrder>> data) {
        super.onResponse(data);
        // After any response, the empty view switches from the loading text to the no-record
        // message.
        emptyView.setText(R.string.order_you_have_no_record);
        if (listView != null) {
            listView.onRefreshComplete();
        }
        if (data.isSuccess()) {
            // The page grows even when the page comes back empty. Trace: the first load requests
            // page 1 and leaves page at 2; if it was empty, page is 2 and no toast shows. A later
            // empty pull-up leaves page at 3 and shows the no-more-data toast.
            page++;
            if (CollectionUtil.isNotEmpty(data.getData())) {
                orders.addAll(data.getData());
                adapter.notifyDataSetChanged();
            } else {
                // Only report the end of the list after the first page was loaded
                if (page > 2) {
                    ToastHelper.showGravityToastRes(R.string.no_more_data);
                }
            }
        } else {
            // On failure the server message is shown and the page stays the same.
            ToastHelper.showGravityToast(data.getMsg());
        }
    }

    @Override
    public void onOrderClick(SettlementOrder data) {
        openOrderDetail(data);
    }

    /**
     * Built in code, centered horizontally with 160dp of top padding. The ListView shows it only
     * while the adapter is empty.
     */
    private TextView createEmptyView() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setPadding(0, (int) DisplayUtil.dpToPx(160), 0, 0);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_main2));
        view.setText(R.string.order_you_have_no_record);
        return view;
    }
}
