/*
 * Screen where a logged-in user changes their password. Three masked fields each have a clear icon
 * and a show/hide icon. Text watchers enable the confirm button only while all three fields reach
 * six characters. submit() checks the format and that the new password matches the confirmation,
 * hashes the old password, and sends it with the session token and the new password. On success
 * the activity reports RESULT_OK to the caller launched through start(), broadcasts the logout
 * action, opens the login screen and clears the session; on failure the button is enabled again
 * for a retry.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.ClickGuard;
import unnamed.PasswordHasher;
import unnamed.PasswordValidator;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that start() passes to startActivityForResult; the caller gets it back with
     * RESULT_OK, which onChangeSuccess sets before finishing.
     */
    public static final int REQUEST_CODE_CHANGE_PWD = 2027;

    /**
     * Each of the three password rows pairs an EditText with a clear icon, which is hidden while
     * the field is empty, and an eye icon that switches masking on and off.
     */
    private EditText oldPwdEdit;
    private ImageView clearOldPwdIcon;
    private ImageView showOldPwdIcon;
    private EditText newPwdEdit;
    private ImageView clearNewPwdIcon;
    private ImageView showNewPwdIcon;
    private EditText confirmPwdEdit;
    private ImageView clearConfirmPwdIcon;
    private ImageView showConfirmPwdIcon;
    /**
     * The watchers enable this button only when isInputValid passes; submit disables it while a
     * request is pending, and the failure and error callbacks enable it again.
     */
    private Button confirmButton;
    /**
     * 旧密码
     */
    private boolean oldPwdVisible;
    /**
     * 新密码
     */
    private boolean newPwdVisible;
    /**
     * 确认密码
     */
    private boolean confirmPwdVisible;

    /**
     * Starts the screen for a result so the caller learns of a successful change through
     * REQUEST_CODE_CHANGE_PWD.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ChangePwdActivity.class), REQUEST_CODE_CHANGE_PWD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // bindViews must run before initListeners, because the watchers registered there use the
        // view fields that bindViews fills in.
        bindViews();
        initListeners();
    }

    /**
     * Looks up every view and sends all icon and button clicks to onClick, then hides the three
     * clear icons so each one appears only once its field has text.
     */
    private void bindViews() {
        newPwdEdit = (EditText) findViewById(R.id.edittext_new_pwd);
        oldPwdEdit = (EditText) findViewById(R.id.edittext_old_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edittext_confirm_pwd);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        clearOldPwdIcon = (ImageView) findViewById(R.id.imageview_clear_old_pwd_state);
        showOldPwdIcon = (ImageView) findViewById(R.id.imageview_public_old_pwd_state);

        clearNewPwdIcon = (ImageView) findViewById(R.id.imageview_clear_new_pwd_state);
        showNewPwdIcon = (ImageView) findViewById(R.id.imageview_public_new_pwd_state);

        clearConfirmPwdIcon = (ImageView) findViewById(R.id.imageview_clear_confirm_pwd_state);
        showConfirmPwdIcon = (ImageView) findViewById(R.id.imageview_public_confirm_pwd_state);

        confirmButton.setOnClickListener(this);
        clearOldPwdIcon.setOnClickListener(this);
        showOldPwdIcon.setOnClickListener(this);
        clearNewPwdIcon.setOnClickListener(this);
        showNewPwdIcon.setOnClickListener(this);
        clearConfirmPwdIcon.setOnClickListener(this);
        showConfirmPwdIcon.setOnClickListener(this);

        oldPwdVisible =
                newPwdVisible =
                        newPwdVisible = false;

        clearOldPwdIcon.setVisibility(View.INVISIBLE);
        clearNewPwdIcon.setVisibility(View.INVISIBLE);
        clearConfirmPwdIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {
        // All three watchers follow the same rule: an empty field hides its clear icon and
        // disables the button outright; any text shows the icon and sets the button from
        // isInputValid, which checks all three fields, not just this one.
        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // This branch also runs after a clear-icon tap, because setText("") in onClick
                // fires the watcher, so the icon hides itself again.
                if (s.toString().length() == 0) {
                    clearOldPwdIcon.setVisibility(View.INVISIBLE);
                    // 添加状态判断，如果改变就把确定按钮置为不可点
                    confirmButton.setEnabled(false);
                } else {
                    if (View.INVISIBLE == clearOldPwdIcon.getVisibility())
                        clearOldPwdIcon.setVisibility(View.VISIBLE);

                    // 添加状态判断，如果改变就把确定按钮置为不可点
                    if (isInputValid()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });

        // handle edittext focus change
        oldPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Same rule as the old-password watcher, applied to the new-password field and its clear
        // icon.
        newPwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    clearNewPwdIcon.setVisibility(View.INVISIBLE);
                    // 添加状态判断，如果改变就把确定按钮置为不可点
                    confirmButton.setEnabled(false);
                } else {
                    if (View.INVISIBLE == clearNewPwdIcon.getVisibility())
                        clearNewPwdIcon.setVisibility(View.VISIBLE);

                    // 添加状态判断，如果改变就把确定按钮置为不可点
                    if (isInputValid()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });

        // handle edittext focus change
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Same rule again, for the confirmation field and its clear icon.
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    clearConfirmPwdIcon.setVisibility(View.INVISIBLE);
                    // 添加状态判断，如果改变就把确定按钮置为不可点
                    confirmButton.setEnabled(false);
                } else {
                    if (View.INVISIBLE == clearConfirmPwdIcon.getVisibility())
                        clearConfirmPwdIcon.setVisibility(View.VISIBLE);

                    // 添加状态判断，如果改变就把确定按钮置为不可点
                    if (isInputValid()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            }
        });

        // handle edittext focus change
        confirmPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
    }

    /**
     * Checks only the lengths of the untrimmed text, and all three must be at least 6 characters:
     * old "12345" with new and confirm "123456" gives false, so the button stays disabled. Format
     * and matching are left to submit.
     */
    private boolean isInputValid() {
        String newpass = newPwdEdit.getText().toString();
        String oldpass = oldPwdEdit.getText().toString();
        String confirmpass = confirmPwdEdit.getText().toString();

        return newpass.length() >= 6 && oldpass.length() >= 6
                && confirmpass.length() >= 6;
    }

    /**
     * Dispatches on the view id. Eye icons flip masking and store the returned state, clear icons
     * empty their field (which runs that field's watcher), and the confirm button starts submit.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview_public_old_pwd_state:
                // The toggle returns the new state instead of changing a field, so each branch
                // must assign the result back to its flag.
                oldPwdVisible = togglePasswordVisibility(oldPwdVisible, showOldPwdIcon, oldPwdEdit);
                break;
            case R.id.imageview_public_new_pwd_state:
                newPwdVisible = togglePasswordVisibility(newPwdVisible, showNewPwdIcon, newPwdEdit);
                break;
            case R.id.imageview_public_confirm_pwd_state:
                confirmPwdVisible = togglePasswordVisibility(confirmPwdVisible, showConfirmPwdIcon, confirmPwdEdit);
                break;
            case R.id.imageview_clear_old_pwd_state:
                oldPwdEdit.setText("");
                break;
            case R.id.imageview_clear_new_pwd_state:
                newPwdEdit.setText("");
                break;
            case R.id.imageview_clear_confirm_pwd_state:
                confirmPwdEdit.setText("");
                break;
            case R.id.btn_confirm:
                submit();
                break;
            default:
                break;
        }
    }


    /**
     * 切换密码可视状态
     *
     * @param visible        当前状态
     * @param iconView       图标
     * @param passwordEdText 密码输入框
     * @return 返回切换后的状态
     */
    private boolean togglePasswordVisibility(boolean visible, ImageView iconView, EditText passwordEdText) {
        // A visible field goes back to dot masking with the normal eye; a masked field switches to
        // plain text with the pressed eye, so the icon always matches the state.
        if (visible) { // 设置为不可见
            iconView.setImageResource(R.drawable.eye_normal);
            passwordEdText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            iconView.setImageResource(R.drawable.eye_pressed);
            passwordEdText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        passwordEdText.postInvalidate();
        //切换后将EditText光标置于末尾
        CharSequence charSequence = passwordEdText.getText();
        if (charSequence != null) {
            // The cast holds because an EditText's text is an Editable, and Editable extends
            // Spannable.
            Selection.setSelection((Spannable) charSequence, charSequence.length());
        }
        return !visible;
    }


    /**
     * Returns silently when no user is logged in. Otherwise it trims the inputs, checks the
     * confirmation's format, requires the new password to equal the confirmation, hashes the old
     * password, then sends the request with a progress dialog shown.
     */
    private void submit() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        // Trimming makes " abc123 " and "abc123" the same value, while isInputValid counted the
        // spaces, so the length that reaches the checks below can be shorter.
        final String oldPwd = oldPwdEdit.getText().toString().trim();
        final String newPwd = newPwdEdit.getText().toString().trim();
        String password = confirmPwdEdit.getText().toString().trim();

        // Only the confirmation goes through the format check; the equality check that follows
        // extends it to the new password, because both must then be the same string.
        if (!PasswordValidator.isValidPassword(password)) {
            ToastHelper.showGravityToast("密码格式错误：6-13位数字、字母组合（特殊字符除外）");
            return;
        }

        // Example: new "abc123" with confirm "abc124" passes the format check but stops here with
        // the mismatch toast, and no request is sent.
        if (!newPwd.equals(password)) {
            ToastHelper.showGravityToastRes(R.string.new_password_inconformity);
            return;
        }

        String passwordEncrypt;
        try {
            // Only the old password is hashed. If PasswordHasher reports a missing algorithm,
            // ClickGuard.md5 produces the value instead. The result is upper-cased before
            // sending, and the new password goes as trimmed text.
            passwordEncrypt = PasswordHasher.md5(oldPwd);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            passwordEncrypt = ClickGuard.md5(oldPwd);
        }

        // Disabling the button stops a second tap from sending another request while this one is
        // pending; on success the screen closes, so the button is not enabled again.
        showProgressDialog();
        confirmButton.setEnabled(false);
        // The anonymous TypeToken subclass keeps the generic type Response<String> so the builder
        // can parse the body into it.
        Type type = new TypeToken<Response<String>>() {
        }.getType();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/updUserLoginPassword"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .put("newPassword", (Object) newPwd)
                .put("oldPassword", (Object) passwordEncrypt.toUpperCase())
                .setType(type)
                .setListener(new Callbacks.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        if (response != null) {
                            dismissProgressDialog();
                            // Success hands over to onChangeSuccess; a failure reported by the
                            // server shows the server's message and lets the user try again.
                            if (response.isSuccess()) {
                                onChangeSuccess();
                            } else {
                                ToastHelper.showGravityToast(response.getMsg());
                                confirmButton.setEnabled(true);
                            }
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Keeps the base listener's handling, then closes the dialog and enables
                        // the button again for a retry.
                        super.onErrorResponse(error);
                        dismissProgressDialog();
                        confirmButton.setEnabled(true);
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * Ends the session after the change: it reports RESULT_OK, finishes, broadcasts the logout
     * action for any registered receivers, starts the login screen and finally clears the session.
     */
    private void onChangeSuccess() {
        ToastHelper.showOrderToast("修改成功");
        Intent intent = new Intent();
        intent.putExtra("PHONE_NUMBER", UserSession.getInstance().getRealName());
        setResult(Activity.RESULT_OK);
        finish();

        Intent intentLogout = new Intent("com.talrivex.magnifier.action.logout");
        getApplication().sendBroadcast(intentLogout);
        //go to login
        LoginActivity.start(this);
        UserSession.getInstance().clearSession();
    }
}
