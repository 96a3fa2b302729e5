/*
 * Shows the money flow entries of one order in a vertical list. newInstance packs the order id,
 * fund type and title flag into the arguments, and handleArguments reads them back. onCreateView
 * builds the title bar, list, divider and an empty adapter, then calls loadFlows. The request's
 * success callback hands the returned list to FlowAdapter, which redraws all rows; each row's
 * holder is bound through ButterKnife.
 */
package com.talrivex.magnifier.fragment.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.order.OrderFlow;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.DisplayUtil;
import unnamed.PriceFormatter;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;

/**
 * @描述 流水记录(单独界面)
 */
public class OrderFlowRecordFragment extends BaseFragment {
    private String orderId;
    private int fundType;
    private boolean hasTitle;

    public static OrderFlowRecordFragment newInstance(String orderId, int fundType, boolean hasTitle) {
        OrderFlowRecordFragment fragment = new OrderFlowRecordFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in handleArguments.
        args.putString("order_id", orderId);
        args.putInt("fund_type", fundType);
        args.putBoolean("has_title", hasTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        this.orderId = arguments.getString("order_id");
        // Missing arguments default to fund type 0 and a visible title.
        this.fundType = arguments.getInt("fund_type", 0);
        this.hasTitle = arguments.getBoolean("has_title", true);
    }

    private FlowAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_flow, container, false);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.flow_record);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        titleBar.setVisibility(hasTitle ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_main));
        // 10 dp converted to pixels is used as both left and right padding.
        int px5 = (int) DisplayUtil.dpToPx(10);
        recyclerView.setPadding(px5, 0, px5, 0);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with a null list until a response arrives; getItemCount reads the
        // size through CollectionUtil.sizeOf.
        adapter = new FlowAdapter(null);
        recyclerView.setAdapter(adapter);

        // The divider uses the list_divider drawable and follows the manager's vertical
        // orientation.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider));
        recyclerView.addItemDecoration(itemDecoration);
        // Called from onCreateView, so each recreation of the view sends a new request.
        loadFlows();
        return view;
    }

    /**
     * 加载流水
     */
    private void loadFlows() {
        // The request is tagged with getSimpleName(). Failures go to VolleyErrorListener and
        // never reach the adapter.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/fund/orderFollowList"))
                .param("orderId", orderId)
                .param("fundType", fundType)
                .param("flowType", "order")
                .responseType(new TypeToken<ListResponse<OrderFlow>>() {
                }.getType())
                .errorListener(new VolleyErrorListener())
                .responseListener(new Callbacks.ResponseListener<ListResponse<OrderFlow>>() {
                    @Override
                    public void onResponse(ListResponse<OrderFlow> response) {
                        // An unsuccessful response leaves the current list in place.
                        if (response.isSuccess()) {
                            adapter.setFlows(response.getData());
                        }
                    }
                })
                .build()
                .send(getSimpleName());
    }

    /**
     * Fields are package-private so the generated binding class can assign and clear them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_amount)
        TextView tvAmount;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_marker)
        TextView tvMarker;

        /**
         * ButterKnife.bind fills the three fields from the row view, so the row layout must
         * contain all three ids.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Keeps the given list reference. setFlows swaps in the new list, and notifyDataSetChanged
     * then redraws every row.
     */
    class FlowAdapter extends RecyclerView.Adapter {
        private List<OrderFlow> flows;

        public FlowAdapter(List<OrderFlow> flows) {
            this.flows = flows;
        }

        public void setFlows(List<OrderFlow> flows) {
            this.flows = flows;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_flow, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            OrderFlow orderFlow = getFlow(position);
            // The sign is added here and the absolute value is formatted. For example, -12.5
            // becomes a minus, then $, then formatTwoDecimals(12.5), in green; 0 or more gets no
            // sign and is red.
            String symbol = orderFlow.amount < 0 ? "-" : "";
            viewHolder.tvAmount.setTextColor(orderFlow.amount >= 0 ? ContextCompat.getColor(getContext(), R.color.red_main1) : ContextCompat.getColor(getContext(), R.color.green_main1));
            viewHolder.tvAmount.setText(symbol + "$" + PriceFormatter.formatTwoDecimals(Math.abs(orderFlow.amount)));
            viewHolder.tvMarker.setText(orderFlow.remark);
            viewHolder.tvTime.setText(orderFlow.getDateShow());
        }

        public OrderFlow getFlow(int position) {
            // Position must be below getItemCount; RecyclerView only binds such positions.
            return flows.get(position);
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.sizeOf(flows);
        }
    }
}
