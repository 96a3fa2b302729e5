/*
 * Collects a short free-text reason, at most 20 characters and passed through an EmojiInputFilter,
 * and submits it as a partner application. A text watcher keeps the submit button and a
 * remaining-characters counter in step with the trimmed text, and a focus listener opens or closes
 * the keyboard. After a successful submission a dialog confirms it, then the activity sets
 * requestCode as its result and finishes, which PromoterApplyActivity checks in onActivityResult.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.EmojiInputFilter;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class PromoterApplyReasonActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Serves both as the request code used by PromoterApplyActivity and as the result code set
	 * here on success.
	 */
	public static final int requestCode =0x1100 ;
	/**
	 * Sent as the version parameter with every application.
	 */
	private static final String appVersion = "1.0.0.20151022";
	private EditText reasonInput;
	private Button submitButton;
	private TextView wordCountView ;
	private RelativeLayout reasonLayout ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promoter_apply_reason);

		initViews();
		bindListeners();
	}

	private void bindListeners() {
		reasonLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		reasonInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {//EditText文本发生变化
				// Length is measured after trimming, so spaces at either end neither enable the
				// button nor count toward the counter.
				String content = editable.toString().trim() ;
				if (content.length() == 0){
					/**
					 * 说明：内容为空，设置提交按钮不可用
					* */
					submitButton.setEnabled(false);
				}else if (content.length() <15){
					if (wordCountView.getVisibility() == View.VISIBLE){
						wordCountView.setVisibility(View.GONE);
					}
					submitButton.setEnabled(true);
				}else if (content.length() >=15){
					if (wordCountView.getVisibility() == View.GONE){
						wordCountView.setVisibility(View.VISIBLE);
					}
					wordCountView.setText(""+(20-content.length()));
					submitButton.setEnabled(true);
				}
			}
		});


		/**
		 * 说明：输入框焦点改变时打开或关闭软键盘
		 * */
		 final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		reasonInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				/**
				 * 说明：输入框获得焦点，打开软键盘
				* */
				if (hasFocus){
					inputMethodManager.showSoftInput(reasonInput, 0);
				}else {
					inputMethodManager.hideSoftInputFromWindow(reasonInput.getWindowToken(), 0) ;
				}
			}
		});
	}

	private void initViews() {
		reasonInput = (EditText) findViewById(R.id.ed_apply_reason);
		submitButton = (Button) findViewById(R.id.btn_submit_comments) ;
		wordCountView = (TextView) findViewById(R.id.tv_word_count) ;
		reasonLayout = (RelativeLayout) findViewById(R.id.apply_reason_layout) ;
		// The 20 here is the same limit the watcher subtracts from for the counter.
		reasonInput.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(20)});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.apply_reason_layout:
				// Tapping outside the input makes the container focusable and moves focus to it,
				// which takes focus from reasonInput and so hides the keyboard through its focus
				// listener.
				if (!reasonLayout.isFocused()){
					reasonLayout.setFocusable(true);
					reasonLayout.setFocusableInTouchMode(true);
					reasonLayout.requestFocus() ;
				}
				break ;
			case R.id.btn_submit_comments:
				submitReason() ;
				break;
			default:break;

		}
	}

	private void submitReason(){
		// Checks the untrimmed text; whitespace-only text passes this check, but the watcher
		// disables the button for it.
		if (!TextUtils.isEmpty(reasonInput.getText().toString())){
			// Disabled during the request so repeated taps cannot submit twice; both callbacks
			// re-enable it.
			submitButton.setEnabled(false);
			showProgressDialog();
			new RequestBuilder()
					.url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.PROMOTE_APPLY_PATH))
					.param("token", (Object) UserSession.getInstance().getToken())
					.param("version", (Object) appVersion)
					.param("reason", (Object) reasonInput.getText().toString())
					.responseType(new TypeToken<Response<Object>>() {}.getType())
					.listener(new Callbacks.ResponseListener<Response<Object>>() {
						@Override
						public void onResponse(Response<Object> response) {
							dismissProgressDialog();
							submitButton.setEnabled(true);
							if (response.isSuccess()){
								showAlertDialog(getString(R.string.apply_reason_success), R.string.positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// A result code equal to requestCode tells
										// PromoterApplyActivity that the application went through.
										setResult(PromoterApplyReasonActivity.requestCode);
										finish();
									}
								},false);
							}else {
								ToastHelper.showGravityToast(response.getMsg());
							}
						}
					}).errorListener(new VolleyErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							submitButton.setEnabled(true);
							dismissProgressDialog();
						}
					}).build().execute(getRequestTag());
		}
	}
}
