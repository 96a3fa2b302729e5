/*
 * Runs the first screen of a four-step account-opening flow. On each resume it fetches the user's
 * remaining activation count, current step and real name, and the confirm button routes on that
 * step. For step 1 with attempts left, it sends an activation request; on success it starts
 * ID-card recognition, whose JSON result arrives in onResult and, when the return code equals
 * SUCCESS_CODE, opens IdInfoVerifyActivity. Step 2 opens the bank-card screen with the fetched
 * name, and steps 3 and 4 open the risk-evaluation web page and the protocol screen. The back
 * arrow and the system back key both start MainActivity with extra position 3.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.account.AccOpeningCount;
import com.talrivex.magnifier.model.account.IdCardModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.DeviceInfo;
import unnamed.GsonHelper;
import unnamed.LogUtil;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 开户认证流程 1.认证身份 2.添加银行卡 3.风险评测 4.用户协议
 */
public class NewAccOpenActivity extends BaseActivity implements OnResultListener {

	/**
	 * Step codes are compared with the openingStep the server returns; any other value, including
	 * the initial 0 before the first response, falls through to the failure toast in
	 * handleOpeningStep.
	 */
	public final static int STEP_ID_VERIFY = 1;//开户认证流程 第一步
	public final static int STEP_BANK_CARD = 2;//开户认证流程 第二步
	public final static int STEP_RISK_EVALUATE = 3;//开户认证流程 第三步
	public final static int STEP_PROTOCOL = 4;//开户认证流程 第四步
	public final static int RESULT_FAILED = 0;
	public final static int RESULT_SUCCESS = 1;
	private Button confirmButton; // 下一步按钮
	private ImageView backButton;

	/**
	 * These three fields are written only by a successful loadOpeningCount response and read by
	 * handleOpeningStep, so a failed refresh leaves the previous values in place.
	 */
	private int openingCount = 0; //开户激活次数
	private int openingStep = 0; //开户激活 流程
	private String userName = null;
	private static final String SUCCESS_CODE = "000000"; // 成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_acc_open);

		initViews3();

	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, NewAccOpenActivity.class));
	}

	private void initViews3() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Rapid repeated taps are dropped here; otherwise one double tap could run
				// handleOpeningStep, and its activation request, twice.
				if (ClickGuard.isFastClick()) {
					return;
				}
				handleOpeningStep();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToMain();
			}
		});
	}


	//加载 次数和状态
	private void loadOpeningCount() {
		final HashMap<String, Object> params = new HashMap<>();
		params.put("token", UserSession.getInstance().getToken());
		params.put("deviceModel", DeviceInfo.getDeviceModel());
		new RequestBuilder<Response<AccOpeningCount>>()
				.setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserOpeningCount"))
				.setParams(params)
				.setType(new TypeToken<Response<AccOpeningCount>>() {}.getType())
				.setListener(new Callbacks.ResponseListener<Response<AccOpeningCount>>() {
					@Override
					public void onResponse(Response<AccOpeningCount> response) {
						// Both success and non-empty data are required before the shared fields
						// change; otherwise only the server message is toasted.
						if (response.isSuccess() && response.hasData()) {
							openingCount = response.getData().openingCount;
							openingStep = response.getData().openingStep;
							userName = response.getData().userName;
						} else {
							ToastHelper.showGravityToast(response.getMsg());
						}
					}
				})
				.setErrorListener(new VolleyErrorListener(true) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
					}
				})
				.build()
				.send(getRequestTag());
	}

	/**
	 * Steps 1 and 2 require openingCount > 0, for example step 2 with count 0 shows the limit
	 * dialog instead of the bank screen, while steps 3 and 4 ignore the count.
	 */
	private void handleOpeningStep() {
		if (openingStep == STEP_ID_VERIFY) { //开户流程第一步
			if (openingCount > 0) {
				activateAccount();
			} else {
				showActivationLimitDialog();
			}
		} else if (openingStep == STEP_BANK_CARD) { //开户流程第二步
			if (openingCount > 0)
				NewAccOpenBankCardActivity.start(this, userName); //将真实姓名传递给添加银行卡页面
			else {
				showActivationLimitDialog();
			}
		} else if (openingStep == STEP_RISK_EVALUATE) { //开户流程第三步
			AccWebActivity.launch(this, "/m/risk_evaluate");
		} else if (openingStep == STEP_PROTOCOL) { //开户流程第四步
			NewAccOpenProtocolActivity.start(this);
		} else { //否则激活失败
			ToastHelper.showGravityToast("激活失败，请退出后重试");
		}
	}

	/**
	 * 开启识别模式
	 */
	private void startIdRecognize() {
		// The business id comes from generateOrderNo, so it changes with each second and user.
		String bussId = generateOrderNo();
		String id = "YOUR_AUTH_KEY";
		String version = AppConfig.AUTH_VERSION;
		// This activity is passed as the result listener, so the recognition outcome comes back
		// through onResult below.
		new AuthBuilder(bussId, id, version, this).idSingleRecognize(this);
	}

	/**
	 * 识别结果回调函数
	 */
	@Override
	public void onResult(String result) {
		// A null result means no recognition data came back, and only the failure dialog is shown.
		if (result == null) {
			showRecognizeFailedDialog();
		} else {
			IdCardModel idCard = (IdCardModel) GsonHelper.getInstance().parseJson(result.toString(), IdCardModel.class);
			// Only a return code equal to SUCCESS_CODE opens the verification screen with the
			// parsed model; any other code shows ret_msg as a toast.
			if (idCard.getRet_code().equals(SUCCESS_CODE)) {
				// 识别成功才进入提交界面
				IdInfoVerifyActivity.launch(this, idCard);
			} else {
				ToastHelper.showGravityToast(idCard.getRet_msg());
			}
		}
	}

	// 身份证识别 解析结果 测试
	private void recognizeIdCardSample() {
		// Runs the same parse-and-route logic as onResult, but on a fixed JSON string instead of a
		// live recognition result, and logs the front-card URL after launching.
		String sampleIdInfo = "{\"addr_card\":\"某省某县某乡某村一组\",\"branch_issued\":\"某县公安局\",\n\"date_birthday\":\"1990.01.01\",\"flag_sex\":\"女\",\"id_name\":\"张三\",\"id_no\":\"110101199001010000\",\n\"oid_authorder\":\"100000000000000000\",\"start_card\":\"2010.01.01-2020.01.01\",\"state_id\":\"汉\",\n\"url_backcard\":\"https://idsafe-auth.udcredit.com/front/4.0/api/file_download/platform/web?name=i_00000000000000000000001.jpg&param=ENCRYPT_PLACEHOLDER\",\"url_frontcard\":\"https://idsafe-auth.udcredit.com/front/4.0/api/file_download/platform/web?name=i_00000000000000000000002.jpg&param=ENCRYPT_PLACEHOLDER\",\"url_photoget\":\"https://idsafe-auth.udcredit.com/front/4.0/api/file_download/platform/web?name=i_00000000000000000000003.jpg&param=ENCRYPT_PLACEHOLDER\",\"ret_code\":\"000000\",\"ret_msg\":\"交易成功\"}";
		IdCardModel idCard = (IdCardModel) GsonHelper.getInstance().parseJson(sampleIdInfo.toString(), IdCardModel.class);
		if (idCard.getRet_code().equals(SUCCESS_CODE)) {
			// 识别成功才进入提交界面
			IdInfoVerifyActivity.launch(this, idCard);
			LogUtil.error("-------------->"+idCard.getUrl_frontcard());
		} else {
			ToastHelper.showGravityToast(idCard.getRet_msg());
		}
	}

	/**
	 * Formats the current time as MMddHHmmss and appends the session phone number, for example
	 * 14:05:09 on 3 March gives "0303140509" followed by the phone digits; the year is not part of
	 * it.
	 */
	private String generateOrderNo() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString + UserSession.getInstance().getTelephone();
	}

	private void activateAccount() {
		final HashMap<String, Object> params = new HashMap<>();
		params.put("token", UserSession.getInstance().getToken());
		params.put("deviceModel", DeviceInfo.getDeviceModel());
		// Step "1" matches STEP_ID_VERIFY, the only step from which this request is sent.
		params.put("step", "1");
		params.put("operateType", 0);
		new RequestBuilder<Response>()
				.setUrl(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccount"))
				.setParams(params)
				.setType(new TypeToken<Response>() {}.getType())
				.setListener(new Callbacks.ResponseListener<Response>() {
					@Override
					public void onResponse(Response response) {
						// Recognition starts only on a successful response; a failed response does
						// nothing visible here.
						if (response.isSuccess()) {
							startIdRecognize();
						}
					}
				})
				.setErrorListener(new VolleyErrorListener(true) {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
					}
				})
				.build()
				.send(getRequestTag());
	}

	@Override
	public void onBackPressed() {
		// Back starts MainActivity rather than just closing this screen.
		navigateToMain();
	}

	private void navigateToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("position", 3);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume lets this screen pick up the new step after the user returns
		// from a later screen in the flow.
		loadOpeningCount();
	}

	/**
	 * Show a dialog for the recognition fail
	 */
	private void showRecognizeFailedDialog() {
		// The dialog cannot be cancelled by back or by touching outside it, so only its button
		// closes it.
		new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false)
				.setMessage("身份证认证失败！")
				.setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Show a dialog for the account activate limit
	 */
	public void showActivationLimitDialog() {
		new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false)
				.setMessage("您今天的激活次数已经用完，请24小时后重试")
				.setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

}
