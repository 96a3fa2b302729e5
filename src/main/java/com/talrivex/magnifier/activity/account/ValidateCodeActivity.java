/*
 * Runs the SMS code step of a phone flow chosen by the FROM extra: 0 uses the registration send
 * and check paths with message type 100, 2 uses the same paths with type 102, and 1 uses the
 * bind-phone paths with the session token. A resend tap sends a new code through addRequest. The
 * overridden onRequestStart, onRequestSuccess and onRequestError show and hide progress, restart
 * the countdown and react to result codes. Typing four characters, or tapping next, posts the code
 * through RequestBuilder, and a passing check forwards this activity's intent plus the code to
 * SetPasswordActivity. The countdown field is shared: countdownHandler lowers it on each message,
 * and the request paths reset or stop it.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.widget.RegisterTitleBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.InputViewUtil;
import unnamed.LogUtil;
import unnamed.ParamsRequest;
import unnamed.RequestBuilder;
import unnamed.SendCodeRequest;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * Description:验证码
 */
public class ValidateCodeActivity extends BaseRequestActivity {


    /**
     * Adds PHONE_NUMBER only when it is non-null, so parserIntent then leaves phoneNumber null.
     */
    private static Intent createIntent(Context context, int from, String phoneNumber) {
        Intent intent = new Intent(context, ValidateCodeActivity.class);
        intent.putExtra("FROM", from);
        if (phoneNumber != null) {
            intent.putExtra("PHONE_NUMBER", phoneNumber);
        }
        return intent;
    }

    /**
     * Launches with request code 0, so the caller gets the result set here, such as the
     * RESULT_CANCELED from showErrorDialog.
     */
    public static void start(Activity activity, int from, String phoneNumber) {
        activity.startActivityForResult(createIntent(activity, from, phoneNumber), 0);
    }

    private TextView resendText;// 重新发送文本
    private TextView numberErrorView;// 手机号错误

    private TextView bankErrorText;// 银行信息错误提示文本

    private EditText codeInput;// 验证码输入框

    private Button nextButton;// 下一步按钮

    /**
     * May contain spaces; every request strips them first, and showMaskedNumberTip strips them
     * before taking the last four digits.
     */
    private String phoneNumber;// 手机号

    private Handler countdownHandler;// 倒计时句柄

    /**
     * Ticks left before resend is offered: 60 after resetCountdown, 0 after stopCountdown, and -1
     * once the resend label has been shown, after which ticks change nothing.
     */
    private int countdown;// 倒计时

    /**
     * Chooses the endpoints, the title and the back-press dialog; it is 0 when the FROM extra is
     * missing.
     */
    private int fromType;//来源activity类型

    private LinearLayout bankErrorLayout;//银行信息错误提示布局


    /**
     * Casts the result to Response, so any other result type would throw ClassCastException here.
     */
    @Override
    public void onRequestSuccess(Object response) {
        handleResponse((Response) response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras first, so fromType and phoneNumber are set before initViews picks the
        // title and before the tip is built.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_phone_verification);
        // Runs even without a number; countdown then stays 0, so the first tick shows and enables
        // the resend label at once.
        startCountdown();
        if (!TextUtils.isEmpty(phoneNumber)) {
            resetCountdown();
        }
        showMaskedNumberTip();
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        fromType = intent.getIntExtra("FROM", 0);
        if (intent.hasExtra("PHONE_NUMBER")) {
            phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Each message is one tick: above 0 it shows "Ns" and disables resend, at 0 it shows the
        // resend text and enables it, and then it decrements. After resetCountdown the labels run
        // 60s, 59s … 1s, then resend is enabled, countdown becomes -1, and later ticks do nothing.
        countdownHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (countdown >= 0) {
                    if (countdown == 0) {
                        if (resendText != null) {
                            resendText.setText(R.string.re_send_verify_code);
                            resendText.setEnabled(true);
                        }
                    } else {
                        if (resendText != null) {
                            resendText.setText(countdown + "s未收到验证码？");
                            resendText.setEnabled(false);
                        }
                    }
                    countdown--;
                }
            }
        };
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        numberErrorView = (TextView) findViewById(R.id.tv_number_error);
        bankErrorLayout = (LinearLayout) findViewById(R.id.ll_bank_error_waring);
        bankErrorLayout.setVisibility(View.GONE);
        bankErrorText = (TextView) findViewById(R.id.tv_bank_error_waring);
        RegisterTitleBar rb = (RegisterTitleBar) findViewById(R.id.reg_titlebar);
        // fromType 0 gets the registration title; every other value gets the reset-password title,
        // and only 2 also calls setRegister(false).
        if (fromType == 0) {
            rb.setRegister(true);
            rb.setTitleText("注册");
        } else {
            rb.setTitleText("重置密码");
            if (fromType == 2) {
                rb.setRegister(false);
            } else if (fromType == 1) {
            }
        }
        codeInput = (EditText) findViewById(R.id.et_verification_code);
        // afterTextChanged submits whenever the text is exactly 4 characters after any edit, so
        // the code is checked without tapping next. Clearing the field, as resend does, leaves 0
        // characters and does not submit.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (codeInput.getText().length() == 4) {
                    submitValidation();
                }
            }
        });
        resendText = (TextView) findViewById(R.id.tv_count_down);
        // Does nothing without a phone number. It clears the old code and strips spaces before
        // sending; the countdown is restarted by onRequestStart, not here.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    codeInput.setText("");
                    codeInput.requestFocus();
                    requestVerifyCode(phoneNumber.replace(" ", ""));
                }
            }
        });
        EditText empty = (EditText) findViewById(R.id.empty);
        nextButton = (Button) findViewById(R.id.bt_next_step);
        // Applies the same empty checks as submitValidation, but not the length check, so tapping
        // next can send a code of any non-empty length.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastHelper.showGravityToastAtView("手机号码为空", codeInput);
                } else if (TextUtils.isEmpty(codeInput.getText())) {
                    ToastHelper.showGravityToastAtView("验证码为空", codeInput);
                } else {
                    verifyCode(phoneNumber, codeInput.getText().toString());
                }
            }
        });
        // Tapping the number-error view only finishes this activity.
        numberErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        InputViewUtil.showSoftInput(this, codeInput);
    }


    /**
     * Reports a missing phone number first, then a missing code, each as a toast at the input;
     * only when both are present does it call verifyCode, which strips the spaces itself.
     */
    private void submitValidation() {
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastHelper.showGravityToastAtView("手机号码为空", codeInput);
        } else if (TextUtils.isEmpty(codeInput.getText())) {
            ToastHelper.showGravityToastAtView("验证码为空", codeInput);
        } else {
            verifyCode(phoneNumber, codeInput.getText().toString());
        }
    }

    /**
     * Shows a sentence with only the last four digits, enlarged 1.1x and coloured. Example: "139
     * 1234 5678" becomes "13912345678" (length 11), and substring(7, 11) gives "5678".
     */
    private void showMaskedNumberTip() {
        String displayNumber = phoneNumber;
        if (!TextUtils.isEmpty(phoneNumber)) {
            String n = phoneNumber.replace(" ", "");
            int length = n.length();
            displayNumber = n.substring(length - 4, length);
        }
        final String prefix = "已向您的尾号  ";
        final int start = prefix.length();
        displayNumber = prefix + displayNumber;
        // end is taken before the suffix is appended, and start equals the prefix length, so both
        // spans cover exactly the four digits.
        final int end = displayNumber.length();
        SpannableString textSS = new SpannableString(displayNumber + "  的手机发送验证码");
        textSS.setSpan(new RelativeSizeSpan(1.1f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSS.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.blue_main1)), start,
                end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.numberTopTip)).setText(textSS);
    }

    private void updateNextButton() {
        if (codeInput.getText().length() == 4) {
            if (nextButton != null) {
                submitValidation();
            }
        } else {
            if (nextButton != null) {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * fromType 0 and 2 share one path and differ only in message type (100 vs 102), 1 sends the
     * stored session token, and any other value uses the default path. The request goes through
     * addRequest with this activity passed to createRequest.
     */
    private void requestVerifyCode(final String phoneNumber) {
        SendCodeRequest request;
        switch (fromType) {
            case 0://注册
                request = new SendCodeRequest("/lt-interface/api/user/sendRegisterMessage", phoneNumber, 100);
                break;
            case 1:
                String token = UserSession.getInstance().getToken();
                request = new SendCodeRequest("/user/sms/sendBindTele", phoneNumber, token);
                break;
            case 2:
                request = new SendCodeRequest("/lt-interface/api/user/sendRegisterMessage", phoneNumber, 102);
                break;
            default:
                request = new SendCodeRequest("/user/sms/getRegCode", phoneNumber);
                break;
        }
        addRequest(request.createRequest(this));
    }

    /**
     * Casts the request to ParamsRequest to log its full URL, so a request of another type would
     * throw here. Restarting the countdown here means the 60-tick wait begins when a send starts,
     * not when resend is tapped.
     */
    @Override
    public void onRequestStart(com.android.volley.Request request) {
        super.onRequestStart(request);
        LogUtil.error("onRequestStart", ((ParamsRequest) request).buildUrlWithParams());
        showProgressDialog();
        resetCountdown();
    }

    /**
     * A null response only dismisses progress. Success enables next and refocuses the input. Code
     * "400" opens showErrorDialog, which cancels and closes the screen; "US01104" disables next
     * and shows a dialog whose button closes the screen; any other code is shown as a toast.
     */
    public void handleResponse(Response<Object> response) {
        super.onRequestSuccess(response);
        dismissProgressDialog();
        if (response != null) {
            LogUtil.debug("onRequestSuccess", response);
            if (response.isSuccess()) {
                codeInput.requestFocus();
                nextButton.setEnabled(true);
            } else {
                if ("400".equals(response.getCode())) {
                    showErrorDialog(response.getMsg());
                } else if ("US01104".equals(response.getCode())) {
                    nextButton.setEnabled(false);
                    showAlertDialog(response.getMsg(), R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, false);
                    // stopCountdown sets countdown to 0, so the next tick replaces this empty text
                    // with the resend label and enables it again.
                    resendText.setText("");
                    stopCountdown();
                } else {
                    ToastHelper.showGravityToast(response.getMsg());
                }
            }
        }
    }

    /**
     * Only dismisses progress; the countdown keeps running, so resend unlocks when it reaches 0.
     */
    @Override
    public void onRequestError(VolleyError error) {
        super.onRequestError(error);
        dismissProgressDialog();
    }

    /**
     * Sends with Volley method 1 (POST) the stripped number and the code under a per-flow name:
     * "code" with msg_type 100 or 102 for fromType 0 and 2, and "authCode" for 1. isSuccessful
     * decides the outcome, and buildError wraps a Response in the ResponseError that onFailure
     * checks for.
     */
    private void verifyCode(final String phoneNumber, final String verifyCode) {

        Map<String, Object> parameter = new HashMap<>();
        parameter.put("tele", phoneNumber.replace(" ", ""));
        Type type = new TypeToken<Response>() {
        }.getType();
        String url = ApiUrls.getBaseUrl();
        if (fromType == 0) {
            url += "/lt-interface/api/user/checkRegCode";
            parameter.put("code", verifyCode);
            parameter.put("msg_type", 100);
        } else if (fromType == 2) {
            url += "/lt-interface/api/user/checkRegCode";
            parameter.put("code", verifyCode);
            parameter.put("msg_type", 102);
        } else if (fromType == 1) {
            url += "/user/sms/checkBindTeleCode";
            parameter.put("authCode", verifyCode);
        }
        RequestBuilder.create(url)
                .setMethod(1)
                .setParams(parameter)
                .setType(type)
                .callback(new RequestBuilder.RequestCallback() {
                    @Override
                    public VolleyError buildError(Object o) {
                        return createResponseError((Response) o);
                    }

                    @Override
                    public boolean isSuccessful(Object response) {
                        return isSuccessResponse((Response) response);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // The cast selects the onSuccess(Response) overload below; without it this
                        // call would resolve to itself and recurse.
                        onSuccess((Response) response);
                    }

                    @Override
                    public void onRequest(Request request) {
                        LogUtil.error("authValidationCode#onRequestStart",
                                ((ParamsRequest) request).buildUrlWithParams());
                        showProgressDialog();
                    }

                    // Changes this activity's own intent in place, so PHONE_NUMBER and the other
                    // extras carry over. The intent now targets SetPasswordActivity with AUTH_CODE
                    // and FROM added.
                    public void onSuccess(Response response) {
                        dismissProgressDialog();
                        Intent intent = getIntent();
                        intent.setClass(ValidateCodeActivity.this, SetPasswordActivity.class);
                        intent.putExtra("AUTH_CODE", verifyCode);
                        intent.putExtra("FROM", fromType);
                        SetPasswordActivity.startForResult(ValidateCodeActivity.this, intent);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Every failure, including network ones, queues the invalid-code toast
                        // through errorHandler. A ResponseError also ends the countdown and shows
                        // its message at the input. Any other Throwable is wrapped as a
                        // VolleyError if needed and passed to VolleyErrorListener.
                        dismissProgressDialog();
                        Message msg = Message.obtain();
                        msg.what = invalidCodeWhat;
                        errorHandler.sendMessage(msg);
                        VolleyError error;
                        if (t instanceof ResponseError) {
                            stopCountdown();
                            ToastHelper.showGravityToastAtView(t.getMessage(), codeInput);
                        } else {
                            if (t instanceof VolleyError) {
                                error = (VolleyError) t;
                            } else {
                                error = new VolleyError(t);
                            }
                            VolleyErrorListener mErrorListener = new VolleyErrorListener(true);
                            mErrorListener.onError(error);
                        }
                    }

                    public boolean isSuccessResponse(Response response) {
                        // A null response counts as a failure.
                        return response != null ? response.isSuccess() : false;
                    }

                    public VolleyError createResponseError(Response response) {
                        return new ResponseError(response);
                    }
                }).send();
    }

    /**
     * A private final int set from a literal is a compile-time constant, which is why
     * errorHandler's switch can use it as a case label.
     */
    private final int invalidCodeWhat = 1;

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that creates the
     * activity. Only message code 1 has an effect.
     */
    Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case invalidCodeWhat:
                    ToastHelper.showGravityToast("您输入的验证码有误请重新输入");
                    break;
            }
        }

    };

    /**
     * replace changes every occurrence, so each "验证码" is followed by a line break. Confirming sets
     * RESULT_CANCELED before finishing, so the launching screen sees a cancel.
     */
    private void showErrorDialog(String msg) {
        if (msg.contains("验证码")) {
            msg = msg.replace("验证码", "验证码\n");
        }
        new AlertDialog.AlertDialogBuilder(this)
                .setMessage(msg)
                .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .create().show();
    }

    private void startCountdown() {
        // Passes countdownHandler to the inherited startScheduleJob with 0 and 1000; the handler
        // decides what each tick does, and ticks with countdown below 0 do nothing.
        startScheduleJob(countdownHandler, 0, 1000);
    }

    // 重置倒计时
    private void resetCountdown() {
        countdown = 60;
    }

    // 停止倒计时
    private void stopCountdown() {
        countdown = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: fromType 0 gets the registration dialog, and
        // every other value gets the reset dialog.
        if (fromType == 0) {
            showRegisterExitDialog();
        } else {
            showResetExitDialog();
        }
    }

    private void showRegisterExitDialog() {
        // Ignores outside touches and the back key. The negative button opens LoginActivity and
        // finishes this screen; the positive one only dismisses, so the user stays.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成注册了，确定要退出吗？")
                .setNegativeButtonRes(R.string.back_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start(ValidateCodeActivity.this);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButtonRes(R.string.continue_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 显示重置密码退出的弹框
     */
    private void showResetExitDialog() {
        // Same structure as showRegisterExitDialog, with reset-password texts.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("确定退出重置密码？")
                .setNegativeButtonRes(R.string.back_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start(ValidateCodeActivity.this);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButtonRes(R.string.continue_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
