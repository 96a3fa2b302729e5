/*
 * Shows the user's withdrawal history as a paged pull-to-refresh list and lets a withdrawal be
 * cancelled from its row. initRecordViews builds the list views around one shared records list,
 * which the adapter and the response handlers both use. setListeners then wires pull-down to a
 * full reload from page 1, pull-up to the next page, the row button to cancelWithdraw and row taps
 * to the detail screen. onResume reloads from page 1 each time the screen comes back to the
 * foreground.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsRecordModel;

import java.util.ArrayList;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import org.greenrobot.eventbus.EventBus;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserFinancesRequest;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;
import unnamed.WithdrawalsRecordAdapter;

public class WithdrawRecordActivity extends BaseActivity {

    private PullToRefreshListView refreshLayout;
    private ListView listView;
    private ArrayList<WithdrawalsRecordModel> records;
    private WithdrawalsRecordAdapter adapter;
    /**
     * One-based page number sent to the server; pull-up increments it before loading and a failed
     * load steps it back.
     */
    private int pageNo = 1;
    private static final int PAGE_SIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals_record);
        initRecordViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadRecords();
    }


    /**
     * Fetches page pageNo for the session token and merges it into records, so callers must set
     * pageNo first: reloadRecords sets it to 1 and pull-up increments it. The request is tagged
     * with getRequestTag() from the base activity.
     */
    private void loadRecords() {
        showProgressDialog();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/fund/getWithdrawHistory"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", PAGE_SIZE)
                .setType(new TypeToken<Response<ArrayList<WithdrawalsRecordModel>>>() {
                }.getType())
                .setSuccessListener(new Callbacks.ResponseListener<Response<ArrayList<WithdrawalsRecordModel>>>() {

                    @Override
                    public void onResponse(Response<ArrayList<WithdrawalsRecordModel>> response) {
                        // The pull-to-refresh spinner and the progress dialog are closed before
                        // any early return, so neither stays visible after a failed or empty page.
                        stopRefresh();
                        dismissProgressDialog();

                        if (!response.isSuccess()) {
                            ToastHelper.showGravityToast(response.getMsg());
                            // Rolls back the page that pull-up advanced, so the next pull-up asks
                            // for the same page again: a failed page 3 leaves pageNo at 2, and the
                            // next pull-up requests 3.
                            if (pageNo > 1)
                                pageNo--;
                            return;
                        }

                        ArrayList<WithdrawalsRecordModel> data = response.getData();
                        // An empty page changes nothing. On page 1 the list is already empty
                        // because reloadRecords cleared it, so the empty view shows.
                        if (data.isEmpty())
                            return;

                        // Later pages are appended; only the first page replaces the list
                        if (pageNo == 1)
                            records.clear();
                        records.addAll(data);
                        // The adapter is handed the same list again before notifying, so it draws
                        // the merged rows.
                        adapter.setRecords(records);
                        adapter.notifyDataSetChanged();

                    }
                })
                .setErrorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissProgressDialog();
                        stopRefresh();
                        // Same rollback as a non-success reply, keeping pageNo on the last page
                        // that loaded.
                        if (pageNo > 1)
                            pageNo--;
                    }
                }).build().execute(getRequestTag());
    }

    /**
     * Asks the server to cancel withdrawal ioId. position indexes records, and button is the row's
     * cancel control; it stays disabled for the whole request so it cannot be tapped twice, and it
     * is re-enabled on success, failure or error.
     */
    private void cancelWithdraw(String ioId, final int position, final TextView button) {
        showProgressDialog();
        button.setEnabled(false);
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/fund/withdrawCancel"))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("ioId", ioId)
                .setType(new TypeToken<Response<Object>>() {
                }.getType())
                .setSuccessListener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        dismissProgressDialog();
                        button.setEnabled(true);

                        if (response.isSuccess()) {

                            // Starts a fresh fetch of the user's finances, passing null, since a
                            // cancel changes the balances.
                            new UserFinancesRequest().fetchUserFinances(null);

                            // Marks only that row through setWithdraw instead of reloading the
                            // whole list, then redraws.
                            records.get(position).setWithdraw();
                            adapter.setRecords(records);
                            adapter.notifyDataSetChanged();

                            // Broadcasts the string "reload" on the default EventBus for other
                            // screens that subscribe to it.
                            EventBus.getDefault().post("reload");
                            return;
                        }
                        // Any non-success reply is shown with this fixed message, saying the
                        // withdrawal was already reviewed and cannot be cancelled, not with the
                        // server's own message.
                        ToastHelper.showGravityToast("已审核，不能撤销");
                    }
                })
                .setErrorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        dismissProgressDialog();
                        button.setEnabled(true);
                    }
                }).build().execute(getRequestTag());
    }


    /**
     * Ends the pull-to-refresh animation started by either pull direction; both the success and
     * error paths of loadRecords call it.
     */
    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.onRefreshComplete();
        }
    }

    private void setListeners() {
        // Both callbacks fire because initRecordViews sets the mode to BOTH.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before loading so loadRecords requests the next page; a failed load
                // undoes this.
                pageNo++;
                loadRecords();
            }
        });

        adapter.setListener(new WithdrawalsRecordAdapter.OnWithdrawActionListener() {
            @Override
            public void onWithdrawClick(String ioId, final int position, final TextView button) {
                cancelWithdraw(ioId, position, button);
            }

        });


        // Row taps open the detail screen with the record's id, status and status name, each read
        // from the parent adapter at the tapped position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WithdrawRecordActivity.this, WithdrawDetailActivity.class);
                intent.putExtra("id", ((WithdrawalsRecordModel)parent.getItemAtPosition(position)).getId());
                intent.putExtra("WithdrawStatus", ((WithdrawalsRecordModel)parent.getItemAtPosition(position)).getStatus());
                intent.putExtra("WithdrawStatusName", ((WithdrawalsRecordModel)parent.getItemAtPosition(position)).getStatusName());
                startActivity(intent);
            }
        });

    }

    /**
     * Empties the shown list at once so old rows do not linger while page 1 loads, then restarts
     * paging from 1. The null check covers a call before initRecordViews has created the list.
     */
    private void reloadRecords() {
        if (records != null && !records.isEmpty()) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        pageNo = 1;
        loadRecords();
    }


    /**
     * Must run before setListeners, which uses the refreshLayout, listView and adapter created
     * here. The adapter is built on the records list itself, so changes to records show after
     * notifyDataSetChanged.
     */
    private void initRecordViews() {
        refreshLayout = (PullToRefreshListView) findViewById(R.id.pull_withdrawals_record);
        listView = refreshLayout.getRefreshableView();
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setSelector(getResources().getDrawable(R.drawable.clickable_layout_gray));
        records = new ArrayList<WithdrawalsRecordModel>();
        adapter = new WithdrawalsRecordAdapter(this, records);
        listView.setAdapter(adapter);

        // Inflated without a parent; the pull-to-refresh view shows it in place of the list when
        // the adapter has no rows.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_withdrawals_empty, null, false);
        refreshLayout.setEmptyView(emptyView);
    }
}
