/*
 * Lets the user apply to become a partner. On start it reads the task-completion flags passed by
 * PromoteSharingActivity and asks the server for the current application status, which sets the
 * button's text and whether it can be tapped. A tap checks the four flags and either shows the
 * unmet condition in a dialog or opens PromoterApplyReasonActivity for a result. A successful
 * submission there switches the button to its under-review state.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.PromoteStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class PromoterApplyActivity extends BaseActivity implements View.OnClickListener {

	public static final String shareTaskStatusExtra = "shareTaskStatus" ;
	private Button partnerButton ;
	private TextView failureText ;
	/**
	 * Null when the extra is absent; the click handler then does nothing.
	 */
	private boolean []taskStatus = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promoter_apply);

		initViews();
		readExtras();
		bindListeners();
		loadApplyStatus() ;
	}

	private void initViews(){
		partnerButton = (Button) findViewById(R.id.btn_promote_partner) ;
		failureText = (TextView) findViewById(R.id.tv_promote_check_failure) ;
		final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftText(R.string.back);
	}

	private void bindListeners(){
		partnerButton.setOnClickListener(this);
	}

	/**
	 * 说明：读取分享有礼那里传递过来的四个任务的完成情况
	 * */
	private void readExtras(){
		taskStatus = getIntent().getBooleanArrayExtra(shareTaskStatusExtra);
	}

	/**
	 * 说明：加载申请状态
	 * */
	private void loadApplyStatus() {
		showProgressDialog();
		new RequestBuilder()
				.url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.PROMOTE_STATUS_PATH))
				.param("token", (Object) UserSession.getInstance().getToken())
				.responseType(new TypeToken<Response<PromoteStatus>>() {
				}.getType())
				.listener(new Callbacks.ResponseListener<Response<PromoteStatus>>() {
					@Override
					public void onResponse(Response<PromoteStatus> response) {
						dismissProgressDialog();
						// isPromote codes: 1 disables the button with partner_audit text, 2 shows
						// failureText and enables re-applying, 0 enables a first application, and
						// 3 disables the button. Any other code leaves the button as the layout
						// set it. A failed response only shows its message.
						if (response.isSuccess() && response.getData()!= null) {
							if (response.getData().getIsPromote() == 1){
								partnerButton.setText(getString(R.string.partner_audit));
								partnerButton.setEnabled(false);
							}else if (response.getData().getIsPromote() == 2){
								partnerButton.setText("重新申请成为合伙人");
								failureText.setVisibility(View.VISIBLE);
								partnerButton.setEnabled(true);
							}else if(response.getData().getIsPromote() == 0){
								partnerButton.setText("申请成为合伙人");
								partnerButton.setEnabled(true);
							}else if (response.getData().getIsPromote()==3){
								partnerButton.setText("申请推广员成功");
								partnerButton.setEnabled(false);
							}
						} else {
							ToastHelper.showGravityToast(response.getMsg());
						}
					}

				}).errorListener(new VolleyErrorListener(false) {
					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						dismissProgressDialog();
					}
				}).build().execute(getRequestTag());
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()){
			case R.id.btn_promote_partner:
				// Only a four-element array is checked; null or any other length ignores the tap.
				// Index 3 must be true first, then indices 0 to 2 are scanned, and the first false
				// one shows apply_condition and returns. For example, [true, false, true, true]
				// stops at index 1, while [true, true, true, false] shows no_apply_condition.
				if (null!= taskStatus && taskStatus.length ==4){
					/**
					 * 说明：任务数组长度为4，最后一个位置的任务需要先完成
					* */
					if (taskStatus[3]){
						/**
						 * 说明：最后一个任务已经完成，则继续判断其他的三个任务是否完成
						 * */
						for (int i=0 ;i<taskStatus.length -1 ;i++){
							/**
							 * 说明：位置上的任务没有完成就提示且跳出循环
							* */
							if (!taskStatus[i]){
								showAlertDialog(getString(R.string.apply_condition), R.string.positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								/**
								 * 说明：如果判断某一任务条件不满足，则跳出整个方法，不继续往下走
								* */
								return;
							}
						}

						Intent intent = new Intent(this, PromoterApplyReasonActivity.class) ;
						// The reason screen reports success by using
						// PromoterApplyReasonActivity.requestCode as its result code.
						startActivityForResult(intent, PromoterApplyReasonActivity.requestCode);
					}else {
						showAlertDialog(getString(R.string.no_apply_condition), R.string.positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
				}
				break;
			default:break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal 0x1100, the value the reason screen passes to setResult before
		// finishing. Backing out returns a different result code and leaves the button unchanged.
		if(requestCode == PromoterApplyReasonActivity.requestCode && resultCode == PromoterApplyReasonActivity.requestCode ){
			partnerButton.setText(R.string.partner_audit);
			partnerButton.setEnabled(false);
			if (failureText.getVisibility() == View.VISIBLE){
				failureText.setVisibility(View.GONE);
			}
		}
	}
}
