/*
 * Shows the logged-in user's trade reminders through RequestListActivity, which this class
 * configures rather than drives. createRequestInfo supplies the path, the token parameter and the
 * Gson response type, or returns null with a login toast when no one is logged in.
 * onRequestSuccess casts the result to that same type and hands it to handleResponse.
 * createAdapter wraps the inherited items list in a TradeMessageAdapter, and bindListView styles
 * the list and sets a text empty view. Most other overrides only call super, and item clicks are
 * registered but do nothing.
 */
package com.talrivex.magnifier.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.RequestListActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.TradeMessage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.BaseListAdapter;
import unnamed.ToastHelper;
import unnamed.TradeMessageAdapter;
import unnamed.UserSession;

public class TradingToRemindActivity extends RequestListActivity<TradeMessage> implements AdapterView.OnItemClickListener {

    @Override
    public void onRequestSuccess(Object result) {
        // The cast matches the TypeToken in createRequestInfo; changing one means changing the
        // other.
        Response<List<TradeMessage>> response = (Response<List<TradeMessage>>) result;
        this.handleResponse(response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle("交易提醒");
        // Registers this activity for item clicks, but onItemClick is empty, so a tap has no
        // effect.
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
    }

    @Override
    public void handleResponse(Response<List<TradeMessage>> response) {
        super.handleResponse(response);
    }

    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
    }

    @Override
    protected BaseListAdapter<TradeMessage> createAdapter() {
        return new TradeMessageAdapter(this, items);
    }

    @Override
    protected RequestInfo createRequestInfo() {
        // Stays null when no one is logged in, after the login toast; otherwise it holds the path,
        // the token and the response type.
        RequestInfo info = null;
        if (UserSession.getInstance().isLoggedIn()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("token", UserSession.getInstance().getToken());
            // The anonymous TypeToken subclass keeps the full generic type
            // Response<List<TradeMessage>> available to Gson at runtime.
            Type type = new TypeToken<Response<List<TradeMessage>>>() {
            }.getType();
            info = new RequestInfo(ApiUrls.LegacyApiPaths.TRADER_MESSAGES_PATH, params, type);
        } else {
            ToastHelper.showGravityToast("请先登录");
        }
        return info;
    }

    @Override
    protected void bindListView(PullToRefreshListView view) {
        ListView listView = view.getRefreshableView();
        if (listView != null) {
            // A zero divider height and a transparent selector remove the row separators and the
            // press highlight.
            listView.setDividerHeight(0);
            listView.setSelector(android.R.color.transparent);
            TextView emptyView = new TextView(this);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setTextColor(getResources().getColor(R.color.pure_black));
            emptyView.setText("您当前还没有交易提醒");
            // The message text is meant for when there are no reminders; the list shows an empty
            // view only while its adapter has no items.
            listView.setEmptyView(emptyView);
        }
    }
}
