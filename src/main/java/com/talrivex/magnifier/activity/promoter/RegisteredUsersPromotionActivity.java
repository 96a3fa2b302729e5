/*
 * Shows a paged list of sub-users from the promote-sub-users endpoint. The first page loads when
 * the screen is created, and each pull-up gesture at the end of the list loads the next one.
 * initViews builds the list and its adapter around the shared subUsers list, setListeners wires
 * the pull-up handler, and requestUsers sends the token, pageNo and page size. Each successful
 * page is appended to subUsers. pageNo is raised before each extra request and lowered again if
 * that request fails, so the next pull retries the same page.
 */
package com.talrivex.magnifier.activity.promoter;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.PromoteSubUsersAdapter;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class RegisteredUsersPromotionActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView refreshListView;
    private ListView listView;
    /**
     * This is the same list instance given to the adapter in initViews. Pages are only ever
     * appended to it and it is never cleared, so rows build up in load order.
     */
    private ArrayList<PromoteSubUsersModel> subUsers;
    private PromoteSubUsersAdapter adapter;
    //默认第一页
    private int pageNo = 1;
    //每页多少条记录
    private static final String PAGE_SIZE = "10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registered_users_promotion);
        // initViews must run first, because setListeners uses refreshListView and the response
        // handler in requestUsers uses adapter.
        initViews();
        setListeners();
        //请求数据
        requestUsers();
    }

    /**
     * 获取直推好友与间推好友
     */
    private void requestUsers() {
        // Each call asks for whatever pageNo holds at that moment, and the caller has already
        // raised it. Because results are appended, asking for the same page twice would show its
        // rows twice.
        showProgressDialog();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.PROMOTE_SUB_USERS_PATH))
                .addParam("token", UserSession.getInstance().getToken())
                .addParam("pageNo", pageNo)
                .addParam("pageSize", PAGE_SIZE)
                .setResponseType(new TypeToken<Response<ArrayList<PromoteSubUsersModel>>>() {
                }.getType())
                .setResponseListener(new Callbacks.ResponseListener<Response<ArrayList<PromoteSubUsersModel>>>() {
                    @Override
                    public void onResponse(final Response<ArrayList<PromoteSubUsersModel>> response) {
                        dismissProgressDialog();
                        // The pull indicator is released on every server response, whether it
                        // succeeded or failed.
                        stopRefresh();
                        if (response.isSuccess()) {
                            // A successful response with null data changes nothing, and an empty
                            // page appends no rows.
                            if (response.getData() != null && subUsers != null) {
                                subUsers.addAll(response.getData());
                                // The adapter already holds this list, so setting it again and
                                // notifying makes the view redraw the appended rows.
                                adapter.setUsers(subUsers);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Undoes the increment made on pull-up. For example, if page 3 fails,
                            // pageNo drops back to 2 and the next pull asks for 3 again. The guard
                            // keeps pageNo at 1 when the first load fails.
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
                        // Network errors roll the page back in the same way as server-reported
                        // failures, but show no message of their own here.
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

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh);
        listView = refreshListView.getRefreshableView();
        // Only the pull-up gesture from the end of the list is enabled, and that gesture is what
        // loads more rows.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        subUsers = new ArrayList<>();
        adapter = new PromoteSubUsersAdapter(this, subUsers);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        findViewById(R.id.tv_official_website).setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request. Both failure paths in requestUsers
                // lower it again.
                pageNo++;
                requestUsers();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
