/*
 * Shows one system message whose id arrives as the "id" string extra. onCreate binds the three
 * text views, then loadMessage requests the message by that id. On success it fills the title, the
 * formatted update date and the content passed through TextHelper.toHalfWidth; on failure it
 * toasts the server's message. Without an id nothing is requested and the views keep their layout
 * text.
 */
package com.talrivex.magnifier.activity.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.DateFormatter;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.VolleyErrorListener;

public class SysMsgInfoActivity extends BaseActivity {

	private TextView titleView;
	private TextView contentView;
	private TextView timeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg_info);
		bindViews();
		loadMessage();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadMessage() {
		// A missing or empty id skips the request entirely.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
			RequestBuilder<Response<MessageInfoModel>> builder2 = new RequestBuilder<Response<MessageInfoModel>>();
			builder2.setUrl(ApiUrls.buildUrl("/sms/message/systemMessageInfo")).addParam("messageId", (Object) getIntent().getStringExtra("id")).setResponseType(new TypeToken<Response<MessageInfoModel>>() {
			}.getType()).setListener(new Callbacks.ResponseListener<Response<MessageInfoModel>>() {
				@Override
				public void onResponse(Response<MessageInfoModel> response) {
					// The error listener is the plain VolleyErrorListener, so a network error
					// leaves the views unfilled.
					if (response.isSuccess()) {
						titleView.setText(response.getData().getTitle());
						timeView.setText(DateFormatter.formatDate(response.getData().getUpdateDate()));
						contentView.setText(TextHelper.toHalfWidth(response.getData().getContent()));
					} else {
						ToastHelper.showGravityToast(response.getMsg());
					}
				}
			}).setErrorListener(new VolleyErrorListener()).build().send(getRequestTag());
		}
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		timeView = (TextView) findViewById(R.id.tv_time_header);
	}



}
