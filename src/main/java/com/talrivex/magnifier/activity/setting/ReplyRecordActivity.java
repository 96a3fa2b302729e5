/*
 * Shows reply records in a paged pull-to-refresh list of 20 rows per request, and sends a
 * token-only request to FEEDBACK_UPDATE_IS_READ_PATH. onCreate sets up the views, the records list
 * and the pull handlers, then requests page 1 and sends that update; both requests are skipped
 * when no user is logged in. Each successful page with entries is appended to records and pushed
 * into ReplyRecordAdapter. Pull-down clears records and restarts at page 1, while pull-up raises
 * pageNum first and lowers it again if that request fails.
 */
package com.talrivex.magnifier.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ReplyRecordAdapter;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 回复记录界面
 */
public class ReplyRecordActivity extends BaseActivity {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private ArrayList<ReplyRecord.ReplyRecordEntity> records;
    private ReplyRecordAdapter recordAdapter;
    //请求第几页
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        records = new ArrayList<>();
        setupRefresh();
        loadRecords(pageNum, 20);
        loadUserInfo();
    }

    //登录后执行
    private void loadUserInfo() {

        // Returns without sending any request when no user is logged in.
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        // Only the token is sent; the reply is parsed as a plain Object and not used.
        new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.FEEDBACK_UPDATE_IS_READ_PATH))
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<Object>() {
                }.getType())
                .responseListener(new Callbacks.ResponseListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                    }

                })
                .errorListener(new VolleyErrorListener()).build().send(getRequestTag());
    }


    private void loadRecords(final int pageNum, int pageSize) {
        // When no user is logged in, the spinner is still stopped, so a pull gesture does not stay
        // in its refreshing state.
        if (!UserSession.getInstance().isLoggedIn()) {
            finishRefreshing();
            return;
        }
        new RequestBuilder().url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.READ_FEEDBACK_PATH))
                .param("token", (Object) UserSession.getInstance().getToken())
                .param("page", pageNum)
                .param("rows", pageSize)
                .responseType(new TypeToken<Response<ReplyRecord>>() {
                }.getType())
                .responseListener(new Callbacks.ResponseListener<Response<ReplyRecord>>() {
                    @Override
                    public void onResponse(Response<ReplyRecord> response) {
                        finishRefreshing();
                        // On an unsuccessful reply, the server's message is shown as a toast and
                        // records stays as it is.
                        if (response.isSuccess()) {
                            ReplyRecord model = response.getData();
                            if (model.getOnlist() != null && !model.getOnlist().isEmpty()) {
                                // Appends only. A pull-down has already cleared records before its
                                // request, so page 1 after a pull-down ends up replacing the rows.
                                records.addAll(model.getOnlist());
                                recordAdapter.setRecords(records);
                                recordAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError e) {
                        super.onError(e);
                        // Rolls the counter back only when this request's page is above 1 and is
                        // still the latest page requested. For example, if a pull-up to page 3
                        // fails, pageNum returns to 2 and the next pull-up asks for 3 again; a
                        // newer pull that already changed pageNum is left alone.
                        if (pageNum > 1 && ReplyRecordActivity.this.pageNum == pageNum) {
                            ReplyRecordActivity.this.pageNum = pageNum - 1;
                        }
                        finishRefreshing();
                    }
                })
                .build().

                send(

                        getRequestTag());


    }

    //下拉刷新和上拉加载更多
    private void setupRefresh() {
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Rows are cleared before the reload, so the list stays empty until page 1
                // arrives.
                if (!records.isEmpty()) {
                    records.clear();
                }
                loadRecords(pageNum, 20);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Raised before the request, so the error handler can step it back if this page
                // fails.
                pageNum++;
                loadRecords(pageNum, 20);
            }
        });
    }

    private void initViews() {

        setContentView(R.layout.activity_reply_record);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pulllist_reply_record);
        // BOTH enables pull-down to restart from page 1 and pull-up to fetch the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshListView.getRefreshableView();
        // Disables the over-scroll effect of the inner list.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recordAdapter = new ReplyRecordAdapter(this, records);
        listView.setAdapter(recordAdapter);
    }

    private void finishRefreshing() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }
}
