/*
 * Collects a new password and submits it for one of three flows picked by the integer "FROM"
 * extra: 0 registers a phone number with its code, 1 binds a phone number to the signed-in
 * account, and 2 resets a forgotten password. onCreate reads the flow, phone number and code from
 * the launching Intent before building views, because the title, button label, click action and
 * back behaviour all branch on that flow. Each flow posts a parameter map through RequestBuilder,
 * shows a progress dialog while the request runs and, on success, moves on to the main or profile
 * screen. Password format errors go through messageHandler, which both the confirm button and the
 * register failure path use.
 */
package com.talrivex.magnifier.activity.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.widget.RegisterTitleBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.AppInfoUtils;
import unnamed.DeviceInfo;
import unnamed.InputViewUtil;
import unnamed.PasswordValidator;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class SetPasswordActivity extends BaseActivity
{
    private final int initialStep = 1;
    private EditText passwordInput;
    private ImageView clearButton;
    private Button confirmButton;

    /**
     * Flow selector from the "FROM" extra, 0 when the extra is absent. A value other than 0, 1 or
     * 2 gets the reset title and the exit-reset dialog, keeps the layout's button text, and makes
     * a valid confirm click do nothing.
     */
    private int fromType;
    /**
     * Set only when the matching extra is present, so it stays null otherwise. Register and reset
     * both call replace on the phone number, so those flows need the PHONE_NUMBER extra.
     */
    private String phoneNumber;
    private String authCode;

    private LinearLayout errorLayout;
    private TextView errorText;
    private TextView tipText;
    private TextView visibilityToggle;
    /**
     * The visibility toggle switches its text between these two labels. Its click handler reads
     * the current state by comparing the toggle's text with hideLabel, so the layout's initial
     * text decides what the first tap does.
     */
    private static String hideLabel = "\u9690\u85cf";
    private static String showLabel = "\u663e\u793a";

    /**
     * Builds an Intent with the class name, phone number and code but no "FROM" extra, so a screen
     * opened this way runs the register flow (fromType 0).
     */
    private static void start(Context context, String className, String phoneNumber, String authCode)
    {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("CLASS_NAME", className);
        intent.putExtra("PHONE_NUMBER", phoneNumber);
        intent.putExtra("AUTH_CODE", authCode);
        context.startActivity(intent);
    }

    /**
     * Starts the caller's intent with request code 0 only when it carries both PHONE_NUMBER and
     * AUTH_CODE. Otherwise nothing is launched, and the caller gets no result.
     */
    public static void startForResult(ValidateCodeActivity validateCodeActivity, Intent intent)
    {
        if (intent != null && intent.hasExtra("PHONE_NUMBER") && intent.hasExtra("AUTH_CODE"))
        {
            validateCodeActivity.startActivityForResult(intent, 0);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initViews branches on fromType that this call sets.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_set_password);
    }

    public void parserIntent(Intent intent)
    {
        super.parserIntent(intent);
        this.fromType = intent.getIntExtra("FROM", 0);
        if (intent.hasExtra("PHONE_NUMBER"))
        {
            this.phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
        if (intent.hasExtra("AUTH_CODE"))
        {
            this.authCode = intent.getStringExtra("AUTH_CODE");
        }
    }

    public void initData()
    {
        super.initData();
    }

    public void initViews(View containerView)
    {
        super.initViews(containerView);
        this.errorLayout = (LinearLayout) findViewById(R.id.ll_bank_error_waring);
        this.errorLayout.setVisibility(View.GONE);
        this.errorText = (TextView) findViewById(R.id.tv_bank_error_waring);
        // Only the reset flow (2) switches the title bar out of register mode. The next check
        // gives every non-zero flow, bind included, the same fixed title text.
        if (this.fromType == 2)
        {
            ((RegisterTitleBar) findViewById(R.id.reg_titlebar)).setRegister(false);
        }
        if (this.fromType != 0)
        {
            ((RegisterTitleBar) findViewById(R.id.reg_titlebar)).setTitleText("\u91cd\u7f6e\u5bc6\u7801");
        }
        this.clearButton = (ImageView) findViewById(R.id.iv_clear_password);
        this.clearButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Guards against the click handler running before passwordInput is assigned a few
                // lines below.
                if (passwordInput != null)
                {
                    passwordInput.setText("");
                }
            }
        });
        this.passwordInput = (EditText) findViewById(R.id.et_password);
        this.passwordInput.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence text, int originalStartIndex, int originalLength, int originalAfterWorkIndex)
            {
            }

            public void onTextChanged(CharSequence s, int startIndex, int beforeLength, int afterLength)
            {
            }

            // Runs after every edit. It refreshes the clear button and enables confirm only at 6
            // or more characters: five characters keep it disabled, and a sixth enables it. The
            // full format check still happens on click.
            public void afterTextChanged(Editable s)
            {
                InputViewUtil.updateClearButton(SetPasswordActivity.this.passwordInput, SetPasswordActivity.this.clearButton);
                // confirmButton is assigned later in this method, so a text change before that
                // point is skipped instead of failing.
                if (SetPasswordActivity.this.confirmButton != null)
                {
                    SetPasswordActivity.this.confirmButton.setEnabled(s.length() >= 6);
                }
            }
        });
        this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                InputViewUtil.updateClearButton(SetPasswordActivity.this.passwordInput, SetPasswordActivity.this.clearButton);
            }
        });
        this.visibilityToggle = (TextView) findViewById(R.id.tv_code_status);
        this.visibilityToggle.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Text equal to hideLabel means the password is shown, so this branch masks it
                // again and flips the label. The else branch reveals plain text.
                if (SetPasswordActivity.this.visibilityToggle.getText().toString().equals(hideLabel))
                {
                    SetPasswordActivity.this.visibilityToggle.setText(showLabel);
                    SetPasswordActivity.this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else
                {
                    SetPasswordActivity.this.visibilityToggle.setText(hideLabel);
                    SetPasswordActivity.this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                SetPasswordActivity.this.visibilityToggle.postInvalidate();
                SetPasswordActivity.this.passwordInput.postInvalidate();
                // Moves the cursor to the end of the text after the masking mode changes.
                SetPasswordActivity.this.passwordInput.setSelection(SetPasswordActivity.this.passwordInput.getText().length());
            }
        });
        this.confirmButton = (Button) findViewById(R.id.confirm);
        // Picks the button label for the flow. Values outside 0 to 2 keep whatever text the layout
        // defines.
        switch (this.fromType)
        {
            case 0:
                this.confirmButton.setText(R.string.reg);
                break;
            case 1:
                this.confirmButton.setText(R.string.commit_bind);
                break;
            case 2:
                this.confirmButton.setText(R.string.commit);
                break;
        }
        this.confirmButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Validation happens here, not in the text watcher. A failure posts message 1, and
                // the handler shows the format toast, so no request is sent.
                if (!PasswordValidator.isValidPassword(SetPasswordActivity.this.passwordInput.getText().toString()))
                {
                    Message message = Message.obtain();
                    message.what = 1;
                    SetPasswordActivity.this.messageHandler.sendMessage(message);
                } else if (SetPasswordActivity.this.fromType == 0)
                {
                    SetPasswordActivity.this.register(SetPasswordActivity.this.phoneNumber, SetPasswordActivity.this.authCode, SetPasswordActivity.this.passwordInput.getText().toString());
                } else if (SetPasswordActivity.this.fromType == 2)
                {
                    SetPasswordActivity.this.resetPassword(SetPasswordActivity.this.phoneNumber, SetPasswordActivity.this.authCode, SetPasswordActivity.this.passwordInput.getText().toString());
                } else if (SetPasswordActivity.this.fromType == 1)
                {
                    // Bind sends no code. It relies on the session token added in bindPhone
                    // instead.
                    SetPasswordActivity.this.bindPhone(SetPasswordActivity.this.phoneNumber, SetPasswordActivity.this.passwordInput.getText().toString());
                }
            }
        });
        // Opens the keyboard on the password field as soon as the views are ready.
        InputViewUtil.showSoftInput(this, this.passwordInput);
    }

    /**
     * Reset request. It sends the code as "auth_code" along with client version, device model,
     * IMEI and OS release, and is not marked queued, unlike register and bind.
     */
    private void resetPassword(final String str, String str2, String str3)
    {
        String url = ApiUrls.getBaseUrl() + "/lt-interface/api/user/findUserPwd";

        Map<String, Object> params = new HashMap();
        // Spaces are stripped before sending, e.g. "123 456 7890" becomes "1234567890".
        params.put("tele", str.replace(" ", ""));
        params.put("auth_code", str2);
        params.put("password", str3);
        params.put("clientVersion", AppInfoUtils.getVersionName(this));
        params.put("deviceModel", Build.MODEL);
        params.put("deviceImei", DeviceInfo.getImei());
        params.put("deviceVersion", Build.VERSION.RELEASE);

        // The anonymous TypeToken subclass keeps the generic Response<LoginModel> type at runtime,
        // so the reply can be parsed into it.
        Type type = new TypeToken<Response<LoginModel>>()
        {
        }.getType();
        RequestBuilder.create(url).method(1).params(params).type(type).callback(new RequestBuilder.RequestCallback<Response<LoginModel>>()
        {
            public void onRequest(Request request)
            {
                SetPasswordActivity.this.showProgressDialog();
            }

            // On success, it stores the returned login model and then shows the confirmation
            // dialog. Otherwise it shows the server message. The progress dialog is dismissed in
            // both branches.
            public void onSuccess(Response<LoginModel> response)
            {
                if (response.isSuccess())
                {
                    LoginPresenter.saveLoginModel(response.getData());
                    SetPasswordActivity.this.dismissProgressDialog();
                    SetPasswordActivity.this.showResetSuccessDialog();
                } else
                {
                    SetPasswordActivity.this.dismissProgressDialog();
                    ToastHelper.showGravityToast(response.getMsg());
                }
            }

            public void onFailure(Throwable throwable)
            {
                SetPasswordActivity.this.dismissProgressDialog();
            }

            // Accepts every response here. The outcome is decided in onSuccess through
            // response.isSuccess().
            public boolean isSuccessful(Response<LoginModel> response)
            {
                return true;
            }

            public VolleyError buildError(Response<LoginModel> response)
            {
                return new ResponseError(response);
            }
        }).send();
    }

    /**
     * The only button starts the main screen with the boolean RESET_PASSWORD_SUCCESS extra and
     * finishes this screen. It runs only after the login model has been saved.
     */
    private void showResetSuccessDialog()
    {
        new AlertDialog.AlertDialogBuilder(this).setMessage("\u91cd\u7f6e\u6210\u529f\uff0c\u8bf7\u59a5\u5584\u4fdd\u7ba1").setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                SetPasswordActivity.this.startMainWithFlag("RESET_PASSWORD_SUCCESS");
                SetPasswordActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Register request. The code goes under "reg_code", not "auth_code", and the request is marked
     * queued.
     */
    private void register(final String str, String str2, final String str3)
    {
        String url = ApiUrls.getBaseUrl() + "/lt-interface/api/user/register";
        Map<String, Object> params = new HashMap();
        params.put("tele", str.replace(" ", ""));
        params.put("reg_code", str2);
        params.put("password", str3);

        Type type = new TypeToken<Response<LoginModel>>()
        {
        }.getType();
        RequestBuilder.create(url).method(1).params(params).queued(true).type(type).callback(new RequestBuilder.RequestCallback<Response<LoginModel>>()
        {
            public void onRequest(Request request)
            {
                SetPasswordActivity.this.showProgressDialog();
            }

            public void onSuccess(Response<LoginModel> response)
            {
                // Dismisses the progress dialog before branching, so both the success path and the
                // toast path leave it closed.
                SetPasswordActivity.this.dismissProgressDialog();
                if (response.isSuccess())
                {
                    LoginPresenter.saveLoginModel(response.getData());
                    // After saving the login model, these two broadcasts signal login and a
                    // portrait update to other components. Then the main screen opens with the
                    // server message under REGISTER_SUCCESS.
                    SetPasswordActivity.this.getApplication().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.login"));
                    SetPasswordActivity.this.getApplication().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
                    SetPasswordActivity.this.startMainWithMessage("REGISTER_SUCCESS", response.getMsg());
                    // -1 is Activity.RESULT_OK. It is set before finish so the result reaches the
                    // activity that started this one.
                    SetPasswordActivity.this.setResult(-1);
                    SetPasswordActivity.this.finish();
                    return;
                }
                ToastHelper.showGravityToast(response.getMsg());
            }

            public void onFailure(Throwable throwable)
            {
                SetPasswordActivity.this.dismissProgressDialog();
                // Only a ResponseError triggers the format toast through message 1. Code "407"
                // also shows its message through showOrderToast. Other throwables only close the
                // progress dialog.
                if (throwable instanceof ResponseError)
                {
                    Message message = Message.obtain();
                    message.what = 1;
                    SetPasswordActivity.this.messageHandler.sendMessage(message);
                    if (((ResponseError) throwable).getCode().equals("407"))
                    {
                        ToastHelper.showOrderToast(throwable.getMessage());
                    }
                }
            }

            // Accepts every response, as in the reset flow. onSuccess checks isSuccess itself.
            public boolean isSuccessful(Response<LoginModel> response)
            {
                return true;
            }

            public VolleyError buildError(Response<LoginModel> response)
            {
                return new ResponseError(response);
            }
        }).send();
    }

    /**
     * Puts the key as a boolean true extra, whereas startMainWithMessage stores a string under its
     * key. Both apply the same fixed flag value to the main-screen Intent.
     */
    private void startMainWithFlag(String str)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(str, true);
        intent.setFlags(268468224);
        startActivity(intent);
    }

    private void startMainWithMessage(String str, String str2)
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(str, str2);
        intent.setFlags(268468224);
        startActivity(intent);
    }

    /**
     * Bind request. It sends the current session token with the space-stripped phone number and
     * the password, but no code.
     */
    private void bindPhone(String mobilePhoneNum, String password)
    {
        String url = ApiUrls.getBaseUrl() + "/user/user/bindTele";
        Map<String, Object> params = new HashMap();
        params.put("token", UserSession.getInstance().getToken());
        params.put("tele", mobilePhoneNum.replace(" ", ""));
        params.put("password", password);

        Type type = new TypeToken<Response<LoginModel>>()
        {
        }.getType();
        RequestBuilder.create(url).method(1).params(params).queued(true).type(type).callback(new RequestBuilder.RequestCallback<Response<LoginModel>>()
        {
            public void onRequest(Request request)
            {
                SetPasswordActivity.this.showProgressDialog();
            }

            // Reached only when isSuccessful below accepts the response. It opens the profile
            // screen with "PHONE_NUMBER" but leaves this screen open.
            public void onSuccess(Response<LoginModel> response)
            {
                SetPasswordActivity.this.dismissProgressDialog();
                ToastHelper.showGravityToastRes(R.string.bind_success);
                ProfileActivity.startWithUpdate((Context) SetPasswordActivity.this, "PHONE_NUMBER");
            }

            // Unlike the other two flows, this one filters here: a null response or one whose
            // isSuccess is false is not treated as success.
            public boolean isSuccessful(Response<LoginModel> response)
            {
                if (response != null)
                {
                    return response.isSuccess();
                }
                return false;
            }

            public VolleyError buildError(Response<LoginModel> response)
            {
                return new ResponseError(response);
            }

            public void onFailure(Throwable error)
            {
                SetPasswordActivity.this.dismissProgressDialog();
            }
        }).send();
    }

    /**
     * Does not call super, so Back never closes the screen directly. The exit choice is left to a
     * dialog: register flow (0) gets the register dialog, and every other value gets the reset
     * one.
     */
    public void onBackPressed()
    {
        if (this.fromType == 0)
        {
            showExitRegisterDialog();
        } else
        {
            showExitResetDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by Back or by an outside touch, so the user must pick one
     * button. The positive button opens login and finishes this screen; the negative button only
     * closes the dialog.
     */
    private void showExitRegisterDialog()
    {
        new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false).setMessage("\u5c31\u5feb\u5b8c\u6210\u6ce8\u518c\u4e86\uff0c\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f").setPositiveButtonRes(R.string.back_register, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                LoginActivity.start(SetPasswordActivity.this);
                dialog.dismiss();
                SetPasswordActivity.this.finish();
            }
        }).setNegativeButtonRes(R.string.continue_register, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Same structure as the register exit dialog, with the reset message and button labels.
     */
    private void showExitResetDialog()
    {
        new AlertDialog.AlertDialogBuilder(this).setCancelable(false).setCanceledOnTouchOutside(false).setMessage("\u786e\u5b9a\u9000\u51fa\u91cd\u7f6e\u5bc6\u7801\uff1f").setPositiveButtonRes(R.string.back_reset, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                LoginActivity.start(SetPasswordActivity.this);
                dialog.dismiss();
                SetPasswordActivity.this.finish();
            }
        }).setNegativeButtonRes(R.string.continue_reset, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    // Shows the password format error toast when a message with what == 1 arrives
    Handler messageHandler = new Handler()
    {
        // Only what == 1 does anything. Every other code returns silently.
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    ToastHelper.showGravityToast("\u5bc6\u7801\u683c\u5f0f\u9519\u8bef\uff1a6-13\u4f4d\u6570\u5b57\u3001\u5b57\u6bcd\u7ec4\u5408\uff08\u7279\u6b8a\u5b57\u7b26\u9664\u5916\uff09");
                    return;
                default:
                    return;
            }
        }
    };
}
