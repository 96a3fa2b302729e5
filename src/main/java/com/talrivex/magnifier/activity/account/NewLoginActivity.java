/*
 * Shows a single-form phone-and-password login and submits it through LoginPresenter. onCreate
 * sets the layout, binds the views with ButterKnife and only then attaches listeners, because the
 * bound fields are null before binding. Two text watchers keep the login button enabled only while
 * the phone field holds 11 characters accepted by InputValidator and the password has at least 6;
 * the phone watcher also moves focus to the password once a valid number is complete. Success
 * stores the login, broadcasts it and opens MainActivity. A password error dialog can lead to the
 * forget-password screen, which replaces this one.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.ResponseError;

import unnamed.VolleyErrorListener;
import unnamed.NetworkStateManager;
import unnamed.ToastHelper;
import unnamed.InputValidator;
import unnamed.InputViewUtil;

/**
 * @desc: 登录界面
 */

public class NewLoginActivity extends BaseActivity {

    @BindView(R.id.et_phone_number)
    EditText etLoginName;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.forget_password)
    TextView tvForgetPassword;
    /**
     * Both text watchers set this button's enabled state, and neither enables it unless the phone
     * is a valid 11-character number and the password has 6 or more characters.
     */
    @BindView(R.id.bt_next_step)
    Button btLogin;
    @BindView(R.id.iv_clear_phone_number)
    ImageView ivClearLoginName;
    @BindView(R.id.iv_clear_password)
    ImageView ivClearPassword;


    /**
     * Launches without extras, so GO_TO_ACCOUNT is absent and a successful login opens
     * MainActivity at position 0.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NewLoginActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(R.layout.activity_login_new);
        ButterKnife.bind(this);
        initListeners();
    }

    private void initListeners() {
        etLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is refreshed on every edit, before the length checks run.
                InputViewUtil.updateClearButton(etLoginName, ivClearLoginName);
                // Example: typing the eleventh digit of a number the validator accepts, with
                // "abc123" already in the password field, moves focus to the password and enables
                // the button; a rejected number shows a toast and disables it.
                if (s.length() == 11) {
                    if (new InputValidator().validate(s.toString())) {
                        if (etLoginName != null) {
                            etLoginName.clearFocus();
                        }
                        if (etPassword != null) {
                            etPassword.requestFocus();
                            if (btLogin != null) {
                                btLogin.setEnabled(etPassword.getText().length() >= 6);
                            }
                        }
                    } else {
                        if (etLoginName != null) {
                            ToastHelper.showGravityToastRes(R.string.phone_invalid);
                        }
                        if (btLogin != null) {
                            btLogin.setEnabled(false);
                        }
                    }
                } else {
                    // Any length other than 11, such as after deleting a digit, disables the
                    // button.
                    if (btLogin != null) {
                        btLogin.setEnabled(false);
                    }
                }
            }
        });
        etLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is refreshed on focus changes as well as on edits.
                InputViewUtil.updateClearButton(etLoginName, ivClearLoginName);
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InputViewUtil.updateClearButton(etPassword, ivClearPassword);
                // This path checks the phone length and the validator, so only a valid 11-digit
                // number plus a 6-character password enable the button.
                if (s.length() >= 6) {
                    // If etLoginName is null, the button's state is left as it was.
                    if (etLoginName != null) {
                        if (etLoginName.getText().length() == 11
                                && new InputValidator().validate(etLoginName.getText().toString())) {

                            if (btLogin != null) {
                                btLogin.setEnabled(true);
                            }
                        } else {
                            if (btLogin != null) {
                                btLogin.setEnabled(false);
                            }
                        }
                    }
                } else {
                    // A password shorter than 6 characters always disables the button.
                    if (btLogin != null) {
                        btLogin.setEnabled(false);
                    }
                }
            }

        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputViewUtil.updateClearButton(etPassword, ivClearPassword);
            }
        });
        // Sends the field texts exactly as they stand; the enabled state set by the watchers is
        // the only input check before sending.
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(etLoginName.getText().toString(), etPassword.getText().toString());
            }
        });
    }

    @OnClick({R.id.forget_password, R.id.iv_clear_phone_number, R.id.iv_clear_password})
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password:
                goToForgetPassword();
                break;
            case R.id.iv_clear_phone_number:
                if (etLoginName != null) {
                    etLoginName.setText("");
                }
                break;
            case R.id.iv_clear_password:
                if (etPassword != null) {
                    etPassword.setText("");
                }
                break;
        }
    }

    public void login(String phoneNumber, String password) {

        // Checks only the network before sending; it does not validate the arguments itself.
        if (!NetworkStateManager.getInstance().isNetworkAvailable(this)) {
            ToastHelper.showGravityToastRes(R.string.network_is_not_available);
        } else {
            new LoginPresenter(phoneNumber, password).login(new LoginPresenter.LoginCallback() {
                @Override
                public void onRequest(Request<Response<LoginModel>> request) {
                    // The progress dialog appears once the presenter reports its request, and both
                    // result callbacks dismiss it.
                    showProgressDialog();
                }

                @Override
                public void onSuccess(Response<LoginModel> response) {
                    dismissProgressDialog();
                    // A successful response that carries no data counts as a failed login.
                    if (!response.hasData()) {
                        ToastHelper.showGravityToastRes(R.string.login_failed);
                    } else {
                        ToastHelper.showGravityToastRes(R.string.login_success);
                        setResult(RESULT_OK);
                        //保存用户对象
                        LoginPresenter.saveLoginModel(response.getData());
                        getApplication().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
                        getApplication().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.login"));
                        int position = getIntent().getBooleanExtra("GO_TO_ACCOUNT", false) ? 3 : 0;//是否跳转到个人页面
                        goToMainActivity(position);
                        // MainActivity is started first, and this screen is finished from a
                        // Handler 100 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    dismissProgressDialog();
                    // Only PasswordError produces a dialog. The other login errors and
                    // ResponseError show a toast, and remaining errors go to VolleyErrorListener.
                    if (error instanceof LoginPresenter.NumberUnRegisterError) {
                        ToastHelper.showGravityToast("该号码未注册，请注册后登录");
                    } else if (error instanceof LoginPresenter.PasswordError) {
                        showPasswordErrorDialog((LoginPresenter.PasswordError) error);
                    } else if (error instanceof LoginPresenter.PasswordNoneError) {
                        ToastHelper.showGravityToastRes(R.string.pwd_limit_five_try_later);
                    } else if (error instanceof ResponseError) {
                        ToastHelper.showGravityToast(error.getMessage());
                    } else {
                        new VolleyErrorListener(true).onError(error);
                    }
                }
            });
        }
    }

    private void showPasswordErrorDialog(LoginPresenter.PasswordError error) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(this);
        // Example: a count of 3 shows the tries-left message with a forget-password button; 0 or 4
        // shows only the re-enter message with a dismiss button.
        int restTimes = error.getErrorTimes();
        if (restTimes < 4 && restTimes > 0) {
            builder.setMessage(getString(R.string.pwd_error_times_left, restTimes));
            builder.setPositiveButtonRes(R.string.forget_password, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goToForgetPassword();
                }
            });
            builder.setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setMessageRes(R.string.pwd_error_re_input);
            builder.setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }


    private void goToMainActivity(int position) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }


    /**
     * Always closes this screen after starting the forget-password flow, passing the raw phone
     * field text.
     */
    public void goToForgetPassword() {
        RegisterActivity.startForgetPassword(this, getPhoneNumber());
        finish();
    }

    public String getPhoneNumber() {
        // Returns the field text without validation, so it may be empty or shorter than 11
        // characters.
        return etLoginName.getText().toString();
    }
}
