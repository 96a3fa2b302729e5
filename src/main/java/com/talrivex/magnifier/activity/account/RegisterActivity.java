/*
 * Collects a phone number and asks the server to send a verification code for one of three flows:
 * new sign-up, binding a phone to the logged-in session, or password reset. Callers start it
 * through the static start methods, which put the flow type and an optional phone into the intent.
 * onCreate reads those before building the screen, so the title, prompt and prefilled number match
 * the flow. Tapping next strips spaces, picks the endpoint by fromType and queues the request. The
 * base class reports start, response or error back here, which toggles the progress dialog and
 * then either moves on to ValidateCodeActivity or toasts the server message.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.RegisterTitleBar;

import unnamed.ApiUrls;
import unnamed.ClickGuard;
import unnamed.InputValidator;
import unnamed.InputViewUtil;
import unnamed.LogUtil;
import unnamed.SendCodeRequest;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class RegisterActivity extends BaseRequestActivity {

    /**
     * Flow selector carried in the FROM extra and stored in fromType; it picks the title, the
     * code-request endpoint and the back-press dialog.
     */
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_BIND_PHONE = 1;
    public static final int TYPE_FORGET_PASSWORD = 2;

    private EditText phoneEditText;
    private Button nextButton;
    private TextView statusText;
    /**
     * Current flow; defaults to TYPE_REGISTER when FROM is absent, and setRegisterType can switch
     * it to register later.
     */
    private int fromType;
    /**
     * Number passed in PHONE_NUMBER, used only to prefill the field on creation; stays null when
     * the extra is missing.
     */
    private String phoneNumber;

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Object response) {
        // The base class hands responses over as Object; the unchecked cast relies on every
        // request this screen adds yielding a Response.
        handleResponse((Response<Object>) response);
    }

    public static void startRegister(Activity context, String phoneNumber) {
        LogUtil.error("-------------------------->REGISTER");
        Intent intent = buildIntent(context, phoneNumber, TYPE_REGISTER);
        // Only the sign-up entry records the caller's class name; nothing in this class reads it.
        intent.putExtra("CLASS_NAME",context.getClass().getName());
        context.startActivity(intent);
    }

    public static void startBindPhone(Activity context) {
        LogUtil.error("-------------------------->bindPhoneNumber");
        context.startActivity(buildIntent(context, null, TYPE_BIND_PHONE));
    }

    public static void startForgetPassword(Activity context, String phone) {
        LogUtil.error("-------------------------->forgetPassword");
        context.startActivity(buildIntent(context, phone, TYPE_FORGET_PASSWORD));
    }

    /**
     * Shared intent builder; the phone extra is left out when null, so parserIntent keeps
     * phoneNumber null and nothing gets prefilled.
     */
    private static Intent buildIntent(Context context, String phone, int type) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("FROM", type);
        if (phone != null) {
            intent.putExtra("PHONE_NUMBER", phone);
        }
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent parsing has to come first because the view setup reads fromType and phoneNumber.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_register);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        fromType = intent.getIntExtra("FROM", TYPE_REGISTER);
        if (intent.hasExtra("PHONE_NUMBER")) {
            phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        ImageView clearPhoneView = (ImageView) findViewById(R.id.iv_clear_phone_number);
        EditText fakeEditText = (EditText) findViewById(R.id.empty);
        phoneEditText = (EditText) findViewById(R.id.et_phone_number);
        nextButton = (Button) findViewById(R.id.bt_next_step);
        RegisterTitleBar titleBar = (RegisterTitleBar) findViewById(R.id.reg_titlebar);
        String registerText = getString(R.string.service_protocol);
        statusText = (TextView) findViewById(R.id.title_status);
        // Register and reset set their own title and prompt; bind-phone keeps whatever the layout
        // shows.
        if (fromType == TYPE_REGISTER) {
            titleBar.setRegister(true);
            statusText.setText("输入您的手机号进行注册");
            titleBar.setTitleText("注册");
        } else if (fromType == TYPE_FORGET_PASSWORD) {
            titleBar.setRegister(false);
            titleBar.setTitleText("重置密码");
            statusText.setText("确认手机号获取验证码");
        } else if (fromType == TYPE_BIND_PHONE) {
        }
        InputViewUtil.bindClearButton(phoneEditText, clearPhoneView);
        // The next button's enabled state follows PhoneNumberValidator as the text changes.
        InputViewUtil.bindButtonEnabled(phoneEditText, nextButton, new PhoneNumberValidator());
        if (phoneNumber != null) {
            fillPhoneNumber(phoneNumber);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickGuard.isFastClick()) {
                    LogUtil.error("Register连续点击事件触发");
                    return;
                }
                // Spaces added by the formatter are removed so the request carries bare digits.
                fetchValidateCode(phoneEditText.getText().toString().replace(" ", ""));
            }
        });


        // Formats the input as "xxx xxxx xxxx" while typing
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence seq, int start, int before, int count) {
                // shouldFormat flips on only when the length changed and more than three chars
                // remain. It is false before every user edit, so such an edit sets it true. During
                // the setText inside afterTextChanged it is still true, so this call sets it false
                // again and the nested afterTextChanged does nothing, which stops the formatter
                // from recursing.
                currentLength = seq.length();
                buffer.append(seq.toString());
                if (currentLength != lastLength && currentLength > 3) {
                    if (!shouldFormat) shouldFormat = true;
                    else shouldFormat = false;
                } else {
                    shouldFormat = false;
                }

            }

            int lastLength = 0;
            int currentLength = 0;
            boolean shouldFormat = false;
            int cursorPosition = 0;

            @Override
            public void beforeTextChanged(CharSequence seq, int start, int before, int count) {
                // Snapshots the old length and its space count, and empties the buffer so
                // onTextChanged refills it with the new text alone.
                lastLength = seq.length();
                if (buffer.length() > 0) buffer.delete(0, buffer.length());
                spaceCount = 0;
                for (int i = 0; i < seq.length(); i++) {
                    if (seq.charAt(i) == ' ')
                        spaceCount += 1;
                }

            }



			private char[] chars;
			private StringBuffer buffer = new StringBuffer();

			@Override
            public void afterTextChanged(Editable s) {
                if (shouldFormat) {
                    cursorPosition = phoneEditText.getSelectionEnd();
                    // Removes every space; i is stepped back after a delete so the char that slid
                    // into slot i is checked too.
                    for (int i = 0; i < buffer.length(); i++) {
                        if (buffer.charAt(i) == ' ') {
                            buffer.deleteCharAt(i);
                            i -= 1;
                        }
                    }
                    int spaceChar = 0;
                    // The loop bound reads the growing buffer, so spaces land at index 3 and then
                    // 8: 13812345678 becomes 138 12345678, then 138 1234 5678. With three or fewer
                    // digits no space is added.
                    for (int i = 0; i < buffer.length(); i++) {

                        if (i == 3 || i == 8) {
                            buffer.insert(i, ' ');
                            spaceChar++;
                        }

                    }

                    if (spaceChar > spaceCount) {
                        cursorPosition += spaceChar - spaceCount;


                    }
                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    if (cursorPosition > str.length()) {
                        cursorPosition = str
                                .length();
                    } else if (cursorPosition < 0) {
                        cursorPosition = 0;
                    }
                    // Writing the text re-enters this watcher; see onTextChanged for why that pass
                    // skips formatting. The cursor is then put at the end of the text.
                    phoneEditText.setText(str);
                    Editable etable = phoneEditText.getText();
                    phoneEditText.setSelection(etable.length());

                    shouldFormat = false;

                    if (s.toString().length() >= 19) {
                    }
                }

            }


			private int spaceCount =0;

        });

        InputViewUtil.showSoftInput(this, phoneEditText);
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Only the phone number is refreshed; fromType keeps the value from the first intent.
        handlePhoneNumberIntent(i);
    }

    public class PhoneNumberValidator extends InputValidator {
    	@Override
    	public boolean validate(String phone) {
    		return super.validate(phone);
    	}
    }

    /**
     * Chooses endpoint and arguments by fromType. Register and reset use the same path and differ
     * only in the number passed, bind-phone sends the session token, and any other FROM value
     * falls back to a fourth path. The built request goes to the base class queue, which then
     * calls onRequestStart followed by onResponse or onError.
     */
    private void fetchValidateCode(String phoneNumber) {
        SendCodeRequest request;
        LogUtil.error("-------------------------->fetchValidateCode" + fromType);
        switch (fromType) {
            case TYPE_REGISTER:
                request = new SendCodeRequest("/lt-interface/api/user/sendRegisterMessage", phoneNumber, 100);
                break;
            case TYPE_BIND_PHONE:
            	String token = UserSession.getInstance().getToken();
                request = new SendCodeRequest("/user/sms/sendBindTele", phoneNumber, token);
                break;
            case TYPE_FORGET_PASSWORD:
                request = new SendCodeRequest("/lt-interface/api/user/sendRegisterMessage", phoneNumber, 102);
                break;
            default:
                request = new SendCodeRequest("/user/sms/getRegCode", phoneNumber);
                break;
        }
        addRequest(request.createRequest(this));
    }

    @Override
    public void onRequestStart(Request rawRequest) {
        super.onRequestStart(rawRequest);
        // Paired with dismissProgressDialog in both handleResponse and onError.
        showProgressDialog();
    }

    /**
     * On success the field text, spaces included, is handed to ValidateCodeActivity along with the
     * flow. Every failure code, listed or not, ends in the same toast of the server message, and a
     * null response only closes the dialog.
     */
    public void handleResponse(Response<Object> response) {
        super.onResponse(response);
        dismissProgressDialog();
        if (response != null) {
            if (response.isSuccess()) {
                ValidateCodeActivity.start(this, fromType, phoneEditText.getText().toString());
            } else {
                if (response.getCode().equals("US01101")) {
                    ToastHelper.showGravityToast(response.getMsg());
                } else {
                    if (fromType == TYPE_FORGET_PASSWORD && response.getCode().equals("408")) {
                        ToastHelper.showGravityToast(response.getMsg());
                    } else if (response.getCode().equals("400")) {
                        ToastHelper.showGravityToast(response.getMsg());
                    } else if ("US01104".equals(response.getCode())) {
                        ToastHelper.showGravityToast(response.getMsg());
                    } else {
                        ToastHelper.showGravityToast(response.getMsg());
                    }
                }
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        super.onError(error);
        dismissProgressDialog();
        // A network failure only closes the progress dialog and logs; the user gets no toast from
        // here.
        LogUtil.error("获取验证码失败：", error.getMessage());
    }

    /**
     * The second button only changes fromType, so the next code request and back press take the
     * register path.
     */
    private void showRetryDialog(String messageText) {
        new AlertDialog.AlertDialogBuilder(this).setMessage(messageText)
                .setPositiveButtonRes(R.string.positive, null)
                .setNegativeButtonRes(R.string.reg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setRegisterType();
                    }
                }).create().show();
    }

    /**
     * Buttons depend on the flow: register offers clearing the field or going to login with the
     * bare digits, bind-phone gets a single dismiss button, and reset shows the message with no
     * button set here.
     */
    private void showErrorDialog(String messageText) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(this).setMessage(messageText);
        if (fromType == TYPE_REGISTER) {
            builder.setPositiveButtonRes(R.string.enter_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    phoneEditText.setText("");
                    dialog.dismiss();
                }
            }).setNegativeButtonRes(R.string.login_goto, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.startWithPhoneNumber(RegisterActivity.this, phoneEditText.getText().toString().replace(" ", ""));
                    dialog.dismiss();
                }
            });
        } else if (fromType == TYPE_BIND_PHONE) {
            builder.setNegativeButtonRes(R.string.negative, null);
        }
        builder.create().show();
    }

    private void setRegisterType() {
        fromType = TYPE_REGISTER;
    }

    private void setForgetPasswordType() {
        fromType = TYPE_FORGET_PASSWORD;
    }

    /**
     * Closes this screen before opening login with the field text as typed, spaces included.
     */
    private void goToLogin() {
        finish();
        LoginActivity.startWithPhoneNumber(this, phoneEditText.getText().toString());
    }

    private void showMessageDialog(String messageText){
        String showMessageText;
        // String.replace changes every occurrence, so each 验证码 is followed by a line break.
        if (messageText.contains("验证码")){
            showMessageText = messageText.replace("验证码","验证码\n");
        }else{
            showMessageText=messageText;
        }

        new AlertDialog.AlertDialogBuilder(this)
                .showTextWithGravity( showMessageText);
    }

    public void viewProtocol(View view) {
        String appName = getString(R.string.app_name_simply);
        String format = String.format(getString(R.string.service_protocol), appName);
        // Opens the agreement page under the current base URL in a web screen without a title bar.
        WebActivity.openNewWebNoTitle(this, ApiUrls.getBaseUrl() + "/m/agreement");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from a child screen is passed on, with its data, to whoever started this one,
        // and this screen closes. Result code 1721 only refills the phone field from the returned
        // data.
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case 1721:
                handlePhoneNumberIntent(data);
                break;
            default:
                break;
        }
    }

    private void handlePhoneNumberIntent(Intent data) {
        // Null data or a missing PHONE_NUMBER extra is ignored.
        if (data != null && data.hasExtra("PHONE_NUMBER")) {
            fillPhoneNumber(data.getStringExtra("PHONE_NUMBER"));
        }

    }

    private void fillPhoneNumber(String number) {
        // Skipped for empty input, or when phoneEditText has not been looked up yet.
        if (!TextUtils.isEmpty(number) && phoneEditText != null) {
    		phoneEditText.setText(TextHelper.formatPhoneNumber(number));
        	int selection;
        	// The cursor offset adds one separator past 3 digits and two past 7. For example, 11
        	// digits give 13, the length of xxx xxxx xxxx.
        	if(number.length() <= 3){
        		selection = number.length();
        	}else if(number.length() <= 7){
        		selection = number.length() + 1;
        	}else{
        		selection = number.length() + 2;
        	}
            phoneEditText.setSelection(selection);
            phoneEditText.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: register asks about leaving sign-up, and every
        // other flow uses the reset wording.
        if (fromType == TYPE_REGISTER){
            showExitRegisterDialog();
        }else{
            showExitResetDialog();
        }
    }

    private void showExitRegisterDialog() {
        // Not cancelable by back or by an outside touch, so the user must pick a button. The first
        // opens login and closes this screen; the second only dismisses the dialog.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成注册了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start(RegisterActivity.this);
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButtonRes(R.string.continue_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }

    private void showExitResetDialog() {
        // Same shape as the register exit dialog, with reset wording.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("确定退出重置密码？")
                .setPositiveButtonRes(R.string.back_reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.start(RegisterActivity.this);
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButtonRes(R.string.continue_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

}
