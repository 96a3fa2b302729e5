/*
 * Lists system messages, ten per page, in a pull-to-refresh list that works in both directions.
 * Pulling down resets pageNo to 1 and pulling up increments it; either way loadMessages requests
 * the current page, and page 1 first empties the shared messages list, so a refresh replaces
 * content instead of appending. Responses are appended to messages and passed to the adapter; a
 * failure or network error rolls pageNo back so the next pull-up asks for the same page again.
 * Tapping a row opens SysMsgInfoActivity with that message's id.
 */
package com.talrivex.magnifier.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.SystemMessageAdapter;
import unnamed.ToastHelper;
import unnamed.VolleyErrorListener;

public class SystemMessageActivity extends BaseActivity {

	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private SystemMessageAdapter adapter;
	private ArrayList<MessageInfoModel> messages;
	/**
	 * Next page to request, counting from 1; the pull listeners change it and rollBackPage undoes
	 * a failed increment.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		messages = new ArrayList<MessageInfoModel>();
		initList();
		setListeners();
		loadMessages();
	}

	private void setListeners() {
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("TAG", "下拉刷新");
				pageNo = 1;
				loadMessages();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo ++;
				loadMessages();
			}
		});

		pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
					intent.setClass(SystemMessageActivity.this, SysMsgInfoActivity.class);
					// The cast assumes each row item is a MessageInfoModel; its id becomes the
					// "id" extra that SysMsgInfoActivity reads.
					intent.putExtra("id", ((MessageInfoModel)parent.getItemAtPosition(position)).getId());
				startActivity(intent);
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void loadMessages() {
		// Captures the page this request is for, so the callbacks roll back only if no newer pull
		// has changed pageNo in the meantime.
		final int requestedPage = pageNo;
		if (pageNo == 1) {
			messages.clear();
		}
		RequestBuilder<Response<ArrayList<MessageInfoModel>>> builder = new RequestBuilder<Response<ArrayList<MessageInfoModel>>>();
		builder.setUrl(ApiUrls.buildUrl("/sms/message/systemMessages")).addParam("pageNo", (Object) (""+pageNo)).addParam("pageSize", (Object) "10").setResponseType(new TypeToken<Response<ArrayList<MessageInfoModel>>>() {
		}.getType()).setListener(new Callbacks.ResponseListener<Response<ArrayList<MessageInfoModel>>>() {
			@Override
			public void onResponse(Response<ArrayList<MessageInfoModel>> response) {
				stopRefreshing();
				if (response.isSuccess()) {
					messages.addAll(response.getData());
					// An empty combined list installs the empty view instead of handing the list
					// to the adapter.
					if (messages.isEmpty()) {
						showEmptyView();
					} else {
						adapter.setMessages(messages);
					}
					adapter.notifyDataSetChanged();
				} else {
					ToastHelper.showGravityToast(response.getMsg());
					rollBackPage(requestedPage);
				}
			}
		}).setErrorListener(new VolleyErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				stopRefreshing();
				rollBackPage(requestedPage);
			}
		}).build().send(getRequestTag());
	}
	
	private void rollBackPage(int requestedPage) {
		// Example: a pull-up moves pageNo from 2 to 3, the request for page 3 fails, pageNo
		// returns to 2, and the next pull-up asks for 3 again. Page 1 never rolls back to 0, and
		// pageNo is left alone if another pull changed it since.
		if (requestedPage > 1 && pageNo == requestedPage) {
			pageNo--;
		}
	}

	/**
	 * Ends the pull indicator; both the success and the error paths call it, so the spinner stops
	 * either way.
	 */
	private void stopRefreshing() {
		if (pullRefreshList != null) {
			pullRefreshList.onRefreshComplete();
		}
	}

	private void initList() {
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.pulllist_system_message);
		// BOTH allows pull-down and pull-up, which reach onPullDownToRefresh and onPullUpToRefresh
		// respectively.
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		listView = pullRefreshList.getRefreshableView();
		adapter = new SystemMessageAdapter(this);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Builds a new centered TextView on each call and sets it as the list's empty view.
	 */
	private void showEmptyView() {
		TextView tvNoResult = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tvNoResult.setLayoutParams(params);
		tvNoResult.setText("没有系统消息！");
		tvNoResult.setTextSize(20);
		tvNoResult.setGravity(Gravity.CENTER);
		tvNoResult.setTextColor(getResources().getColor(R.color.found_content));
		listView.setEmptyView(tvNoResult);
	}
}
