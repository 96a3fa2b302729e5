/*
 * Collects the bank card for step 2 of account opening. On create it reads the real name passed by
 * NewAccOpenActivity.start, builds two styled prompts around it, and requests the bank list that
 * feeds the selection popup. The card-number watcher regroups digits in fours with spaces. The
 * watcher and the bank selection both enable confirm only when the field holds at least 19
 * characters and a bank name is shown. Confirm posts step 2 with bank code, number and name;
 * resultId 1 opens the risk-evaluation page, and any other outcome posts message 1 to the handler,
 * which reveals and shakes the warning.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.account.AccBankCount;
import com.talrivex.magnifier.model.newmodel.Bank;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.BankPopupWindow;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.InputViewUtil;
import unnamed.DeviceInfo;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 添加银行卡
 */
public class NewAccOpenBankCardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts empty and is replaced by the server list in loadBankList; the popup's selected
	 * position indexes into it, so it must be the same list the popup was given.
	 */
	private List<Bank> bankList;
	private RelativeLayout selectBankLayout;
	private EditText bankNumberInput;
	private TextView bankNameText;
	private Button confirmButton;
	public static final int RISK_EVALUATE_CODE = 999;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 0;
	/**
	 * Set only by a popup selection; checkAndSubmit sends nothing while it is empty.
	 */
	private String bankCode;
	private String realName; //实名验证以后的真实姓名
	private BankPopupWindow bankSelectPopup;
	private LinearLayout errorWarningLayout;
	private TextView errorWarningText;
	private final int initialStatus = RESULT_SUCCESS;

	/**
	 * The Handler is created while the activity is being constructed, so its messages run on the
	 * main thread. Only what == 1 is handled; it makes the warning row visible and plays
	 * shake_textview on its text.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: //银行卡绑定失败 显示提示
					errorWarningLayout.setVisibility(View.VISIBLE);
					Animation shakeTextView=AnimationUtils.loadAnimation(NewAccOpenBankCardActivity .this, R.anim.shake_textview);
					errorWarningText.startAnimation(shakeTextView);
					break;
			}
		}
	};

	public static void start(Activity context, String userName) {
		context.startActivity(new Intent(context, NewAccOpenBankCardActivity.class).putExtra("realName", userName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_acc_open_bank_card);
		// The name may be null; both prompt builders substitute an empty string.
		realName = getIntent().getStringExtra("realName");
		initViews4();
		// The bank list is requested once; the popup shows whatever list is present when it is
		// opened.
		loadBankList();//加载银行列表
	}

	private void initViews4() {
		bankList = new ArrayList<>();
		bankSelectPopup = new BankPopupWindow(this);

		bankNameText = (TextView) findViewById(R.id.bank_name);
		bankNumberInput = (EditText) findViewById(R.id.bank_number);
		confirmButton = (Button) findViewById(R.id.confirm);
		selectBankLayout = (RelativeLayout) findViewById(R.id.rl_select_bank);


		errorWarningLayout= (LinearLayout) findViewById(R.id.ll_bank_error_waring);
		errorWarningLayout.setVisibility(View.GONE);
		errorWarningText= (TextView) findViewById(R.id.tv_bank_error_waring);



		// 银行卡号每四位插入一个空格
		bankNumberInput.addTextChangedListener(new TextWatcher() {
			// The watcher's callbacks share state: beforeTextChanged records the old length and
			// space count, onTextChanged copies the new text into buffer, and afterTextChanged
			// rebuilds it.
			private char[] chars;
			int lastLength = 0;
			int length = 0;
			boolean needformat = false;
			int selectionE = 0;
			private StringBuffer buffer = new StringBuffer();
			int spaceCount = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				length = s.length();
				buffer.append(s.toString());
				// Formatting is requested only when the length changed and exceeds 3. The
				// !needformat test matters during the setText call in afterTextChanged: needformat
				// is still true then, so the nested onTextChanged clears it and the nested
				// afterTextChanged skips reformatting.
				if (length != lastLength && length > 3 && !needformat) {
					needformat = true;
				} else {
					needformat = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//原始文本长度
				lastLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}

				spaceCount = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						spaceCount++;

					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (needformat) {
					selectionE = bankNumberInput.getSelectionEnd();
					int index = 0;
					// Strips every existing space so grouping always restarts from raw digits.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					int count = 0;
					for (int i = 0; i < buffer.length(); i++) {
						// Each insertion shifts the text, so positions 4, 9, 14 and 19 fall after
						// every fourth digit: "1234567890" becomes "1234 5678 90". Only these four
						// positions are used, so digits past the twentieth are not grouped.
						if (i == 4 || i == 9 || i == 14 || i == 19) {
							buffer.insert(i, ' ');
							count++;

						}
					}
					if (count > spaceCount) {

						selectionE = selectionE + (count - spaceCount);

					}
					chars = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), chars, 0);
					String str = buffer.toString();
					if (selectionE > str.length()) {
						selectionE = str.length();

					} else if (selectionE < 0) {
						selectionE = 0;

					}
					bankNumberInput.setText(str);
					Editable etable = bankNumberInput.getText();
					// The cursor is always placed at the end of the rebuilt text.
					bankNumberInput.setSelection(etable.length());
					needformat = false;
					// The 19 includes spaces: 16 digits format as "1234 5678 9012 3456", which is
					// 19 characters and enables confirm, while 15 digits give 18 and keep it
					// disabled.
					if (bankNumberInput.length() >= 19 && bankNameText.getText().toString().length() > 0) {
						confirmButton.setEnabled(true);
					} else {
						confirmButton.setEnabled(false);
					}
				}
			}
		});

		selectBankLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		bankNameText.setOnClickListener(this);

		showBankTopTip(); // 添加您的充值银行卡 标题
		showErrorWarningText(); //谨防错误
		bankSelectPopup.setOnBankSelectListener(new BankPopupWindow.OnBankSelectListener() {
			@Override
			public void onClick(int position) {
				// Picking a bank stores its display name and code, then applies the same
				// 19-character rule as the text watcher.
				bankNameText.setText(bankList.get(position).getBankName());
				bankCode = bankList.get(position).getBankCode();
				if (bankNumberInput.length() >= 19 && bankNameText.getText().toString().length() > 0) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});

	}

	//添加您的充值银行卡 标题
	private void showBankTopTip() {
		// "请填写与 " + realName + " 信息一致的储蓄卡"
		String realNameStr = (realName == null ? "" : realName);
		String strHead = "添加您的充值银行卡信息\n请填写与  ";
		// The size and colour spans cover only the inserted name; with an empty name, start equals
		// end and nothing is highlighted.
		int startSpan = strHead.length();
		strHead = strHead + realNameStr;
		int endSpan = strHead.length();
		String strTotal = strHead + "  信息一致的储蓄卡";

		SpannableString ss = new SpannableString(strTotal);

		//设置字体
		ss.setSpan(
				new RelativeSizeSpan(1.2f),//1.2表示默认字体大小的120%
				startSpan, endSpan,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 颜色
		ss.setSpan(
				new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_main1)),
				startSpan, endSpan,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		((TextView) findViewById(R.id.bankTopTip)).setText(ss);
	}

	//请正确添加 **  名下的银行储蓄卡
	private void showErrorWarningText() {
		String realNameStr = (realName == null ? "" : realName);
		String strHead = "请正确添加  ";
		// Same span layout as the top tip, but coloured #FFCC00 and shown in the warning row that
		// the handler reveals.
		int startSpan = strHead.length();
		strHead = strHead + realNameStr;
		int endSpan = strHead.length();
		String strTotal = strHead + "  名下的银行储蓄卡";

		SpannableString ss = new SpannableString(strTotal);

		//设置字体
		ss.setSpan(
				new RelativeSizeSpan(1.2f),//1.2表示默认字体大小的120%
				startSpan, endSpan,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 颜色
		ss.setSpan(
				new ForegroundColorSpan(Color.parseColor("#FFCC00")),
				startSpan, endSpan,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		errorWarningText.setText(ss);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm:
				// The keyboard is hidden before the fast-click check, so even a rejected tap
				// closes it.
				InputViewUtil.hideSoftInput(this, v.getWindowToken());
				if (ClickGuard.isFastClick()) {
					return;
				}
				checkAndSubmit();
				break;
			case R.id.rl_select_bank:
				// The popup is handed the current list on every open, so banks loaded after
				// onCreate appear.
				bankSelectPopup.setBanks(bankList);
				bankSelectPopup.showAsDropDown(selectBankLayout);
				bankSelectPopup.setOutsideTouchable(false);
				break;
			default:
				break;
		}
	}

	private void checkAndSubmit() {
		// Submission needs both a shown bank name and a non-empty bankCode; otherwise the tap does
		// nothing.
		if (bankNameText.getText() == null || bankNameText.getText().length() <= 0) {

		} else {
			if (!TextUtils.isEmpty(bankCode)) {
				submitBankCard();
			}
		}
	}

	//请求风险评测页面
	private void goToRiskEvaluate() {
		AccWebActivity.launch(this, "/m/risk_evaluate");
	}

	private void submitBankCard() {
		showProgressDialog();
		HashMap<String, Object> params = new HashMap<>();
		params.put("step", "2");
		params.put("token", UserSession.getInstance().getToken());
		params.put("bankCode", bankCode);
		// trim removes only leading and trailing whitespace, so the grouping spaces inside the
		// number are sent as typed.
		params.put("bankNum", bankNumberInput.getText().toString().trim());
		params.put("userName", realName);
		params.put("deviceModel", DeviceInfo.getDeviceModel());
		new RequestBuilder<Response<AccBankCount>>()
				.setUrl(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccount"))
				.setParams(params)
				.setType(new TypeToken<Response<AccBankCount>>() {}.getType())
				.setListener(new Callbacks.ResponseListener<Response<AccBankCount>>() {

					@Override
					public void onResponse(Response<AccBankCount> response) {
						if (response.isSuccess()) {
							// resultId 1 is the only success value; any other value counts as a
							// failed verification.
							if (response.getData().resultId == 1) {//成功
								goToRiskEvaluate(); //请求风险评测页面
							} else {  //失败
								// When no attempts remain, the limit dialog appears and the
								// warning below is also shown.
								if (response.getData().openingCount == 0) {
									showBankLimitDialog();
								}

								//银行卡验证失败时显示提示
								Message m = Message.obtain();
								m.what = 1;
								handler.sendMessage(m);
							}
						} else {

							//银行卡验证失败时显示提示
							Message m = Message.obtain();
							m.what = 1;
							handler.sendMessage(m);
						}
						// The progress dialog is dismissed after every response that reaches this
						// listener, successful or not.
						dismissProgressDialog();
					}
				})
				.setErrorListener(new VolleyErrorListener(true))
				.build()
				.send(getRequestTag());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	private void loadBankList() {
		new RequestBuilder<Response<List<Bank>>>()
				.setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getBankInfo"))
				.setType(new TypeToken<Response<List<Bank>>>() {}.getType())
				.setListener(new Callbacks.ResponseListener<Response<List<Bank>>>() {
					@Override
					public void onResponse(Response<List<Bank>> response) {
							if (response.isSuccess()) {
								bankList=response.getData();
							}
					}
				})
				.setErrorListener(new VolleyErrorListener(){
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
					}
				})
				.build()
				.send(getClass().getSimpleName());
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; the dialog's button decides.
		showExitConfirmDialog();
	}

	public void showExitConfirmDialog() {
		new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false)
				.setMessage("就快完成开户了，确定要退出吗？")
				.setPositiveButtonRes(R.string.back_open_account, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Returning starts NewAccOpenActivity, which refreshes the step and count
						// on resume; this activity is not finished here.
						NewAccOpenActivity.start(NewAccOpenBankCardActivity.this);
					}
				})
				.setNegativeButtonRes(R.string.continue_open_account, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void showAlreadyVerifiedDialog() {
		new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false)
				.setTitle("认证结果")
				.setMessage("已存在认证通过的记录，请勿重复认证")
				.setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Same return path as the exit dialog, used when the user is already
						// verified.
						NewAccOpenActivity.start(NewAccOpenBankCardActivity.this);
					}
				}).create().show();
	}

	public void showBankLimitDialog() {
		new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false)
				.setMessage("您今天的银行卡验证次数已经用完，请24小时后重试")
				.setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// After the daily limit, the user is sent back to the first screen, where
						// the zero count makes step 2 show its own limit dialog.
						NewAccOpenActivity.start(NewAccOpenBankCardActivity.this);
					}
				}).create().show();
	}


}
