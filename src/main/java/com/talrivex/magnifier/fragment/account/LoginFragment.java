/*
 * Login form that runs in one of two modes chosen by its arguments. With createWithPrevLogin it
 * reads the saved login name from HolidayPrefs, shows it masked and hides the phone field.
 * Otherwise it shows a phone field, which createWithPhoneNumber can prefill. Text watchers on the
 * phone and password fields keep the login button enabled only while the input looks complete. The
 * button hands the credentials to the host, which the fragment casts to LoginActivity, so it must
 * be hosted there. setLoggedInMode restyles the links, the button and the divider for the two
 * modes.
 */
package com.talrivex.magnifier.fragment.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.fragment.BaseFragment;

import unnamed.HolidayPrefs;
import android.support.v4.content.ContextCompat;
import unnamed.DisplayUtil;
import unnamed.LogUtil;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.InputValidator;
import unnamed.InputViewUtil;

public class LoginFragment extends BaseFragment {


    /**
     * Argument keys; PHONE_NUMBER is also the extra name read from results in onActivityResult.
     */
    private final static String SHOW_PREV_LOGIN_NAME = "SHOW_PREV_LOGIN_NAME";
    private final static String PHONE_NUMBER = "PHONE_NUMBER";

    /**
     * Set only in saved-name mode, from HolidayPrefs, and null otherwise; the password watcher
     * uses null to decide whether the phone field must also be filled.
     */
    private String loginName;
    private String phoneNumber;

    private ImageView iconView;
    private RelativeLayout phoneLayout;
    private TextView accountDisplayName;
    private TextView tvLoginTip;
    private Button loginBtn;
    private TextView changeAccount;
    private TextView tvFlow;
    private LinearLayout loginGroup;
    private Drawable logoIcon;
    private boolean showPrevLoginName;
    private EditText etPhoneNum;
    private ImageView ivClearPhoneNum;
    private EditText etPassword;
    private ImageView ivClearPassword;

    private int shortMargin;
    private boolean currentItem;
    private int longMargin;
    private View phoneBottomLineInAccountMode;

    /**
     * 创建显示上次登录账户的Fragment
     */
    public static LoginFragment createWithPrevLogin() {
        LoginFragment fragment = new LoginFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_PREV_LOGIN_NAME, true);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * 启动隐藏账户栏的Fragment
     */
    public static LoginFragment createWithPhoneNumber(String phoneNumber) {
        LoginFragment fragment = new LoginFragment();
        // An empty or null number leaves the fragment with no arguments at all, so onCreate falls
        // through to plain phone mode.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Bundle arguments = new Bundle();
            arguments.putString(PHONE_NUMBER, phoneNumber);
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            showPrevLoginName = getArguments().getBoolean(SHOW_PREV_LOGIN_NAME, false);
            // The phone number argument is read only when saved-name mode is off; neither factory
            // sets both keys.
            if (!showPrevLoginName) {
                phoneNumber = getArguments().getString(PHONE_NUMBER);
            }
        }

        if (showPrevLoginName)
            loginName = HolidayPrefs.getInstance().getLoginName();
        if (!showPrevLoginName) {
        }

        logoIcon = loadDrawable(R.drawable.ic_launcher);
        // 15dp and 7dp are converted to pixels with the screen density; at density 2.0 they become
        // 30 and 14.
        shortMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        longMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        accountDisplayName = (TextView) view.findViewById(R.id.account);
        tvLoginTip = (TextView) view.findViewById(R.id.tv_login_tip);
        changeAccount = (TextView) view.findViewById(R.id.change_account_new);
        tvFlow = (TextView) view.findViewById(R.id.forget_password_new);
        loginGroup = (LinearLayout) view.findViewById(R.id.login_fragment);
        phoneBottomLineInAccountMode = view.findViewById(R.id.line_phone_down);
        etPassword = (EditText) view.findViewById(R.id.et_password);
        loginBtn = (Button) view.findViewById(R.id.login);

        // Returns to the host's previous page, which needs the host to be a LoginActivity for the
        // cast to succeed.
        changeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).backToPreviousPage();
            }
        });

        tvFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToRegister();

            }
        });

        // Saved-name mode needs a non-empty saved name. With an empty one the screen falls back to
        // the phone field, even when the argument asked for saved-name mode.
        if (showPrevLoginName && !TextUtils.isEmpty(loginName)) {
            accountDisplayName.setVisibility(View.VISIBLE);
            accountDisplayName.setTextColor(ContextCompat.getColor(getActivity(), R.color.white1));
            accountDisplayName.setText(TextHelper.maskPhone(loginName));
            setLoggedInMode(true);
            loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_account_logined));
        } else {
            accountDisplayName.setVisibility(View.GONE);
            setLoggedInMode(false);
        }

        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_number_container);
        // Uses the same condition as the branch above, so the phone field is hidden exactly when
        // the masked name is shown.
        phoneLayout.setVisibility(!TextUtils.isEmpty(loginName) && showPrevLoginName ? View.GONE : View.VISIBLE);

        ivClearPhoneNum = (ImageView) view.findViewById(R.id.iv_clear_phone_number);
        ivClearPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != etPhoneNum) {
                    etPhoneNum.setText("");
                }
            }
        });

        etPhoneNum = (EditText) view.findViewById(R.id.et_phone_number);
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                InputViewUtil.updateClearButton(etPhoneNum, ivClearPhoneNum);
                // Validation runs only at exactly 11 characters. A valid number moves focus to the
                // password and enables login if the password already has at least 6 characters. An
                // invalid one shows a toast and disables login. Any other length, such as 10, just
                // disables login.
                if (s.length() == 11) {
                    if (new InputValidator().validate(s.toString())) {
                        if (null != etPhoneNum)
                            etPhoneNum.clearFocus();

                        if (null != etPassword) {
                            etPassword.requestFocus();

                            if (null != loginBtn) {
                                loginBtn.setEnabled(etPassword.getText().length() >= 6);
                            }
                        }
                    } else {
                        if (null != etPhoneNum) {
                            ToastHelper.showGravityToastRes(R.string.phone_invalid);
                        }
                        if (null != loginBtn) {
                            loginBtn.setEnabled(false);
                        }
                    }
                } else {
                    if (null != loginBtn) {
                        loginBtn.setEnabled(false);
                    }
                }
            }
        });

        etPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputViewUtil.updateClearButton(etPhoneNum, ivClearPhoneNum);
            }
        });

        // The text watcher is already attached, so a prefilled 11-character number is validated at
        // once and may move focus to the password.
        if (null != phoneNumber) {
            etPhoneNum.setText(phoneNumber);
        }

        ivClearPassword = (ImageView) view.findViewById(R.id.iv_clear_password);
        ivClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != etPassword) {
                    etPassword.setText("");
                }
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
                // With no saved name, the phone field must also hold 11 characters; only its
                // length is checked here, since the format check runs in the phone watcher. Any
                // non-null loginName, even an empty one, enables login on password length alone.
                if (s.length() >= 6) {
                    if (null == loginName) {
                        if (null != etPhoneNum) {
                            if (etPhoneNum.getText().length() == 11) {
                                if (null != loginBtn) {
                                    loginBtn.setEnabled(true);
                                }
                            } else if (null != loginBtn) {
                                loginBtn.setEnabled(false);
                            }
                        }
                    } else {
                        loginBtn.setEnabled(true);
                    }
                } else {
                    if (null != loginBtn) {
                        loginBtn.setEnabled(false);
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

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The saved name is sent only in saved-name mode; otherwise the typed phone number
                // is used as the account.
                if (null != loginName && showPrevLoginName) {
                    ((LoginActivity) getActivity()).login(loginName, etPassword.getText().toString());
                } else {
                    ((LoginActivity) getActivity()).login(etPhoneNum.getText().toString(), etPassword.getText().toString());
                }
            }
        });

        // Tapping empty space in the form hides the soft keyboard.
        loginGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputViewUtil.hideSoftInput(getActivity(), v.getWindowToken());
            }
        });

    }

    /**
     * Bounds are set to the intrinsic size so the drawable can be drawn directly; the result is
     * null when no resources are available.
     */
    private Drawable loadDrawable(int resId) {
        Drawable drawable = null;
        if (null != getResources()) {
            drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * Decodes the bitmap and halves both sides with integer division, without filtering; a 97 by
     * 64 image becomes 48 by 32.
     */
    private Drawable loadScaledDrawable(int bitmapId) {
        Drawable drawable = null;
        if (null != getResources()) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
            drawable = new BitmapDrawable(getResources(), scaledBitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on the result code, not the request code. With code 1721, a returned
        // PHONE_NUMBER extra is copied into the phone field.
        switch (resultCode) {
            case 1721:
                if (null != data && data.hasExtra(PHONE_NUMBER)) {
                    fillPhoneNumber(data.getStringExtra(PHONE_NUMBER));
                }
                break;
        }
    }


    /**
     * An empty number leaves the phone field as it was; a non-empty one is set with the cursor at
     * its end. Either way the password gets focus and is cleared, and through its watcher that
     * disables the login button.
     */
    private void fillPhoneNumber(String phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            etPhoneNum.setText(phoneNumber);
            etPhoneNum.setSelection(phoneNumber.length());
        }
        etPassword.requestFocus();
        etPassword.setText("");
    }

    /**
     * Reads the phone field even while it is hidden in saved-name mode.
     */
    public String getPhoneNumber() {
        return etPhoneNum.getText().toString();
    }

    /**
     * Sets full width, wrap-content height, 15dp left and right margins, a 10dp bottom margin and
     * the given top margin, which is taken as pixels.
     */
    private static void applyMargins(FrameLayout frameLayout, int vertical) {
        int p15 = (int) DisplayUtil.dpToPx(15);
        int p10 = (int) DisplayUtil.dpToPx(10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(p15, vertical, p15, p10);
        frameLayout.setLayoutParams(layoutParams);
    }

    /**
     * Position 0 selects the not-logged-in styling; any other position selects the logged-in
     * styling.
     */
    public void selectItem(int position) {
        LogUtil.error("--------------->setCurrentItem------------" + position);
        if (position == 0) {
            setLoggedInMode(false);
        } else// 已登录
        {
            setLoggedInMode(true);
        }
    }


    /**
     * Both modes use white text for the two links. They differ in the link text, the button
     * background and whether the divider under the phone field shows.
     */
    public void setLoggedInMode(boolean loggedInMode) {
        if (loggedInMode) {

            changeAccount.setText(R.string.change_account);

            loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_account_logined));

            int resId = getResources().getColor(R.color.white1);

            changeAccount.setTextColor(resId);
            tvFlow.setTextColor(resId);

            phoneBottomLineInAccountMode.setVisibility(View.GONE);

        } else//没有登录
        {
            changeAccount.setText(R.string.register_account);

            loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_account_register2));
            phoneBottomLineInAccountMode.setVisibility(View.VISIBLE);

            changeAccount.setTextColor(getResources().getColor(R.color.white1));
            tvFlow.setTextColor(getResources().getColor(R.color.white1));

        }
        // postInvalidate queues a redraw of the recoloured links and can be called from any
        // thread.
        changeAccount.postInvalidate();
        tvFlow.postInvalidate();
    }


    /**
     * Opens RegisterActivity's forget-password flow with whatever is in the phone field; the
     * tvFlow link calls this.
     */
    public void goToRegister() {
        RegisterActivity.startForgetPassword(getActivity(), getPhoneNumber());
    }


}
