/*
 * Runs a two-page phone-and-password login screen and routes the user onward once the server
 * accepts the credentials. The static launch helpers pack the caller's class name, an optional
 * phone number and navigation flags into the intent. onCreate then reads those extras, loads the
 * saved login name from HolidayPrefs and builds a ViewPager. Its first page always holds a
 * phone-entry LoginFragment, and a second page exists only when a saved name is present. login
 * hands the credentials to LoginPresenter and, on success, stores the result, broadcasts the
 * change and opens MainActivity; onActivityResult passes a child screen's success back up to this
 * screen's caller.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.guide.SplashActivity;
import com.talrivex.magnifier.adapter.FragmentPagerAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.fragment.account.LoginFragment;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.ResponseError;

import java.util.ArrayList;
import java.util.List;

import unnamed.Callbacks;
import unnamed.HolidayPrefs;
import unnamed.IntentLauncher;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.LogUtil;
import unnamed.NetworkStateManager;
import unnamed.ToastHelper;

public class LoginActivity extends BaseActivity {
    /**
     * Set only by startWithPhoneNumber through the PHONE_NUMBER extra; otherwise it stays null
     * when handed to the first page's fragment.
     */
    private String phoneNumber;
    private ViewPager pager;
    private ImageView backButton;
    /**
     * Stays true when the ALLOW_BACK extra is absent; when false, goToRegister and
     * goToForgetPassword close this screen as they leave it.
     */
    private boolean allowBack = true;
    /**
     * Holds HolidayPrefs.getLoginName(); a non-empty value adds the second pager page, and
     * getCurrentPhoneNumber returns it while page 1 is showing.
     */
    private String userToken;
    /**
     * Derived in parserIntent: true only when NEXT_TO_MAIN_PAGE is set and back navigation is
     * disallowed.
     */
    private boolean nextToMainPage = false;
    private LoginFragment phoneLoginFragment;
    /**
     * Stays null when there is no saved login name, because initViews creates it only in that
     * case.
     */
    private LoginFragment tokenLoginFragment;

    /**
     * Clears the current session before opening login, so the screen starts logged out; the caller
     * decides whether back is allowed and whether to continue to the main page.
     */
    public static void startFromSplash(SplashActivity activity, boolean allowBack, boolean nextToMainPage) {

        UserSession.getInstance().clearSession();

        Intent intent = createIntent(activity, null);
        intent.putExtra("ALLOW_BACK", allowBack);
        intent.putExtra("NEXT_TO_MAIN_PAGE", nextToMainPage);
        activity.startActivity(intent);
    }

    /**
     * Like startFromSplash, but it always sets NEXT_TO_MAIN_PAGE and waits for a result under
     * request code 1622; goToAccount later makes a successful login open MainActivity at position
     * 3 instead of 0.
     */
    public static void startForAccount(Activity activity, boolean allowBack, boolean goToAccount) {
        UserSession.getInstance().clearSession();
        Intent intent = createIntent(activity, null);
        intent.putExtra("ALLOW_BACK", allowBack);
        intent.putExtra("NEXT_TO_MAIN_PAGE", true);
        intent.putExtra("GO_TO_ACCOUNT", goToAccount);
        activity.startActivityForResult(intent, 1622);
    }

    /**
     * Returns a launcher target with no extras, so parserIntent keeps every default.
     */
    public static IntentLauncher.Target createRouteBuilder() {
        return new IntentLauncher.Target(LoginActivity.class, null);
    }


    public static void start(Activity activity) {
        activity.startActivity(createIntent(activity, null));
    }

    /**
     * Starts for a result, so the setResult(RESULT_OK) issued after a successful login reaches the
     * calling RegisterActivity.
     */
    public static void startWithPhoneNumber(RegisterActivity activity, String phoneNumber) {
        activity.startActivityForResult(createIntent(activity, phoneNumber), 1622);
    }

    /**
     * PHONE_NUMBER is added only for a non-null number, so hasExtra in parserIntent can tell a
     * missing number from a given one.
     */
    private static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("CLASS_NAME", context.getClass().getName());
        if (phoneNumber != null) {
            intent.putExtra("PHONE_NUMBER", phoneNumber);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras and the saved name must be loaded before initViews, which passes phoneNumber
        // to the first fragment and uses userToken to decide how many pages to build.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_login);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        if (intent.hasExtra("PHONE_NUMBER")) {
            phoneNumber = intent.getStringExtra("PHONE_NUMBER");
        }
        if (intent.hasExtra("ALLOW_BACK")) {
            allowBack = intent.getBooleanExtra("ALLOW_BACK", true);
        }
        boolean nextToMain = false;
        if (intent.hasExtra("NEXT_TO_MAIN_PAGE")) {
            nextToMain = intent.getBooleanExtra("NEXT_TO_MAIN_PAGE", false);
        }
        // Example: ALLOW_BACK false with NEXT_TO_MAIN_PAGE true gives true; with ALLOW_BACK true
        // the result is false whatever NEXT_TO_MAIN_PAGE holds.
        nextToMainPage = nextToMain && !allowBack;
    }

    @Override
    public void initData() {
        super.initData();
        userToken = HolidayPrefs.getInstance().getLoginName();
    }

    @Override
    public void initViews(View layoutResId) {
        super.initViews(layoutResId);
        pager = (ViewPager) findViewById(R.id.pager);
        backButton = (ImageView) findViewById(R.id.ic_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back button is hidden here and is set to GONE on every later path in this class, so
        // its finish() handler stays out of sight.
        backButton.setVisibility(View.GONE);
        List<android.support.v4.app.Fragment> fragmentList = new ArrayList<>();
        phoneLoginFragment = LoginFragment.createWithPhoneNumber(phoneNumber);
        fragmentList.add(phoneLoginFragment);
        // Only a returning user with a saved login name gets the second page; otherwise the pager
        // has a single page.
        if (!TextUtils.isEmpty(userToken)) {
            tokenLoginFragment = LoginFragment.createWithPrevLogin();
            fragmentList.add(tokenLoginFragment);
            backButton.setVisibility(View.GONE);
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change passes the selected index to both fragments, but only to those
                // whose view already exists.
                if (phoneLoginFragment.getView() != null) {
                    phoneLoginFragment.selectItem(position);
                    backButton.setVisibility(View.GONE);
                }
                if (tokenLoginFragment.getView() != null) {
                    tokenLoginFragment.selectItem(position);
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A returning user starts on the saved-login page instead of the phone-entry page.
        if (!TextUtils.isEmpty(userToken)) {
            pager.setCurrentItem(1);
        }
        LogUtil.error("--------------->setCurrentItem");
        // The saved-login fragment is told it is selected only if its view already exists, which
        // need not be true this early in onCreate.
        if (tokenLoginFragment != null && tokenLoginFragment.getView() != null) {
            tokenLoginFragment.selectItem(1);
        }
    }

    /**
     * Back step for the pager: page 1 returns to page 0, and page 0 leaves for registration with
     * the number for the current page.
     */
    public void backToPreviousPage() {
        if (pager.getCurrentItem() == 1) {
            pager.setCurrentItem(0);
        } else {
            goToRegister();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates to the superclass; the new intent's extras are not parsed, so the fields
        // keep the values from the first launch.
        super.onNewIntent(intent);
    }

    public void login(String phoneNumber, String password) {
        // The soft keyboard is hidden before anything else, even when the network check then
        // fails.
        hideKeyboard();

        // With no network nothing is sent; the user sees only a toast.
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
                        // RESULT_OK tells a caller that used startForAccount or
                        // startWithPhoneNumber that login succeeded.
                        setResult(RESULT_OK);
                        //保存用户对象
                        LoginPresenter.saveLoginModel(response.getData());
                        // Two broadcasts tell receivers about the new login, the portrait update
                        // first and then the login action.
                        getApplication().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
                        getApplication().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.login"));
                        // Example: startForAccount(a, false, true) sets GO_TO_ACCOUNT, giving
                        // position 3; the other launch helpers leave it unset, giving 0.
                        int position = getIntent().getBooleanExtra("GO_TO_ACCOUNT", false) ? 3 : 0;//是否跳转到个人页面
                        goToMainActivity(position);
                        // MainActivity is started first, and this screen is finished from a
                        // Handler 100 ms later rather than at once.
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
                    // The checks run in order, so the three LoginPresenter error types are matched
                    // before the general ResponseError case; anything else goes to
                    // VolleyErrorListener.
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

    /**
     * Requests the user's home-page account list for the given token and stores it in UserSession;
     * a failed response or a request error leaves the session unchanged.
     */
    private void loadUserHomePage(String userToken) {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                .param("token", (Object) userToken)
                .type(new TypeToken<ListResponse<AccountInfoListModel>>() {
                }.getType())
                .responseListener(new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                    @Override
                    public void onResponse(ListResponse<AccountInfoListModel> response) {
                        // Only a successful response that has data replaces the stored account
                        // list.
                        if (response.isSuccess() && response.hasData()) {
                            List<AccountInfoListModel> modelList = response.getData();
                            UserSession.getInstance().setAccountList(modelList);
                        }
                    }
                })
                .errorListener(new Callbacks.ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {

                    }
                })
                .build()
                .tag(getRequestTag());
    }

    public void hideKeyboard() {
        // peekDecorView returns null before the window has a decor view, and in that case there is
        // nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * MainActivity receives the page index under the "position" extra.
     */
    private void goToMainActivity(int position) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void goToRegister() {
        // When back is disallowed, this screen finishes before registration starts, so it does not
        // stay on the back stack behind it.
        if (!allowBack) {
            finish();
        }
        RegisterActivity.startRegister(this, getCurrentPhoneNumber());
    }

    public void goToForgetPassword() {
        // Follows the same exit rule as goToRegister, but here the forget-password screen is
        // started before finish is called.
        RegisterActivity.startForgetPassword(this, getCurrentPhoneNumber());
        if (!allowBack) {
            finish();
        }
    }


    /**
     * Returns the number for the page that is showing: the typed number on page 0, the saved login
     * name on page 1, and null for any other index.
     */
    private String getCurrentPhoneNumber() {
        String phone = null;
        switch (pager.getCurrentItem()) {
            case 0:
                if (phoneLoginFragment != null) {
                    phone = phoneLoginFragment.getPhoneNumber();
                    break;
                }
                // without the phone fragment, falls through to the saved value
            case 1:
                phone = userToken;
                break;
        }
        return phone;
    }

    /**
     * Shows a dialog for an unknown number: the register button dismisses it and calls
     * goToRegister, while the positive button only dismisses it.
     */
    private void showPhoneNotExistDialog(String phoneNumber) {
        new AlertDialog.AlertDialogBuilder(this)
                .setMessageRes(R.string.phone_num_not_exist)
                .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButtonRes(R.string.reg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goToRegister();
                    }
                })
                .create()
                .show();
    }

    /**
     * Example: if getErrorTimes() returns 2, the dialog shows the tries-left message with 2 and a
     * forget-password button; 0, a negative value, or 4 or more shows only the re-enter message
     * with a dismiss button.
     */
    private void showPasswordErrorDialog(LoginPresenter.PasswordError error) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(this);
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

    /**
     * Shows an arbitrary message with a single button that only dismisses it.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.AlertDialogBuilder(this)
                .setMessage(message)
                .setNegativeButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored: a RESULT_OK from any child screen is forwarded with its
        // data to this screen's caller, and this screen closes; other result codes leave it open.
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }


}
