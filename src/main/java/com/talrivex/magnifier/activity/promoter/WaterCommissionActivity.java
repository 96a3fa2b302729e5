/*
 * Shows a paged list of commission records from the commission cash-history endpoint, using the
 * same load-more pattern as the other list screens. initViews creates the list, the adapter over
 * the shared items list, and an empty-state view. setRefreshListener makes each pull-up raise
 * pageNo and request the next page. requestCommissions appends successful pages to items. On a
 * server-reported failure or a network error it lowers pageNo again, but never below 1.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;
import unnamed.WaterCommissionAdapter;

public class WaterCommissionActivity extends BaseActivity {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * This is the adapter's backing list. It only grows by appending pages and is never cleared or
     * replaced.
     */
    private ArrayList<WaterCommissionModel> items;
    private WaterCommissionAdapter adapter;
    //默认第一页
    private int pageNo = 1;
    //每页多少条记录
    private static final String PAGE_SIZE = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_commission);
        initViews();
        setRefreshListener();
        // initViews and setRefreshListener must run before this, because the response handlers use
        // adapter and refreshListView.
        requestCommissions();
    }

    private void requestCommissions() {
        // Each call requests the current pageNo, so a page requested twice would be appended
        // twice.
        showProgressDialog();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.COMMISSIONS_CASH_HISTORY_PATH))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", PAGE_SIZE)
                .setResponseType(new TypeToken<Response<ArrayList<WaterCommissionModel>>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<Response<ArrayList<WaterCommissionModel>>>() {
                    @Override
                    public void onResponse(final Response<ArrayList<WaterCommissionModel>> response) {
                        dismissProgressDialog();
                        // The refresh indicator is stopped on every server response, so the list
                        // can be pulled again.
                        stopRefresh();
                        if (response.isSuccess()) {
                            // Null data is skipped, and an empty page leaves the list unchanged,
                            // so the empty view stays visible.
                            if (response.getData() != null && items != null) {
                                items.addAll(response.getData());
                                // The adapter is given the same list it already holds, and the
                                // notify redraws it with the appended rows.
                                adapter.setCommissions(items);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Rolls back the increment from pull-up, so a failed page 4 leaves
                            // pageNo at 3 and the next pull asks for 4 again. On the first page it
                            // stays at 1.
                            if (pageNo > 1) {
                                pageNo--;
                            }
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // A network error undoes the page increment in the same way, then clears
                        // the dialog and the refresh state.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        dismissProgressDialog();
                        stopRefresh();
                    }
                })
                .build()
                .start(getRequestTag());
    }

    private void stopRefresh() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    private void setRefreshListener() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before requesting, and the failure paths lower it again.
                pageNo++;
                requestCommissions();
            }
        });
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        listView = refreshListView.getRefreshableView();
        // Only pulling from the end of the list is enabled, and that gesture triggers loading
        // more.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        items = new ArrayList<>();
        adapter = new WaterCommissionAdapter(this, items);
        listView.setAdapter(adapter);
        // The empty view is inflated without a parent and given a hint saying there are no
        // commission records. The refresh list shows it while the adapter has no rows, including
        // when the first page comes back empty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_withdrawals_empty, null, false);
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("没有佣金流水");
        refreshListView.setEmptyView(emptyView);
    }
}
