/*
 * Routes the launch through a Handler message rather than a direct call, so that a pause can
 * withdraw a jump that has not run yet. onCreate only starts two background fetches. On a first
 * resume, onResume posts MSG_GO_NEXT with zero delay. After a pause, onResume calls navigateNext
 * directly. onPause removes any pending message and sets paused. navigateNext first starts the
 * next activity and finishes this one. Then, for a logged-in user, it sends a request whose result
 * is stored as UserSession's account list.
 */
package com.talrivex.magnifier.activity.guide;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.WelcomeActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.ViewDisplay;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CurrencyRateManager;
import unnamed.RequestBuilder;
import unnamed.RequestHelper;
import unnamed.UmengHelper;
import unnamed.UserSession;

/**
 * Launch screen. It starts the currency-rate and display-switch fetches, then on resume sends logged-in users to
 * MainActivity and everyone else to WelcomeActivity.
 */
public class SplashActivity extends Activity {


    private static final String TAG = "SplashActivity";

    /**
     * 默认tabindex
     */
    private static final int DEFAULT_TAB = 0;

    /**
     * The message code that handleMessage maps to navigateNext; onPause removes queued messages
     * with this code.
     */
    private static final int MSG_GO_NEXT = 10001;

    /**
     * 页面失去焦点标记
     */
    private boolean paused;

    /**
     * Built with no Looper argument, so it is tied to the thread that creates the activity, and
     * messages run there only after the current lifecycle callback returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GO_NEXT:
                    navigateNext();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UmengHelper.trackAppStart(this);

        // 获取货币利率
        requestCurrencyRate();
        // 获取显示开关
        ViewDisplay.getInstance().fetch();
    }


    /**
     * 页面跳转
     */
    private void navigateNext() {

        // enterHome calls finish(), but that does not stop this method, so the account request
        // below is still sent.
        enterHome();
        if (UserSession.getInstance().isLoggedIn()) {
            loadUserHomePage(UserSession.getInstance().getToken());
        }

    }

    /**
     * Sends the session token to the user home-page endpoint under the tag TAG + "_home". Only a
     * success response that has data writes the list into UserSession. Failed responses and
     * network errors are ignored.
     */
    private void loadUserHomePage(String token) {
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                .addParam("token", token)
                .setType(new TypeToken<ListResponse<AccountInfoListModel>>() {
                }.getType())
                .setListener
                        (new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                            @Override
                            public void onResponse(final ListResponse<AccountInfoListModel> response) {
                                if (response.isSuccess()) {
                                    if (response.hasData()) {
                                        final List<AccountInfoListModel> list = response.getData();
                                        UserSession.getInstance().setAccountList(list);
                                    }
                                }
                            }
                        })
                .setErrorListener(new Callbacks.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
                .build()
                .send(TAG + "_home");
    }

    private void enterHome() {

        // Logged-in users open MainActivity with 3 as the second argument, and everyone else goes
        // to WelcomeActivity.
        if (UserSession.getInstance().isLoggedIn()) {
            MainActivity.start(this, 3);
        } else {
            WelcomeActivity.start(this);
        }

        finish();
    }

    private void requestCurrencyRate() {
        // The manager is a local created with "CNY"; this activity keeps no reference to it after
        // fetch() returns.
        CurrencyRateManager currencyRateManager = new CurrencyRateManager("CNY");
        currencyRateManager.fetch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengHelper.trackResume(this);
        // On a first resume the jump is queued rather than run, so a pause that comes before the
        // queue drains cancels it. On a resume after a pause the jump runs at once.
        if (!paused) {
            handler.sendEmptyMessageDelayed(MSG_GO_NEXT, 0L);
        } else {
            navigateNext();
        }
        // Cleared so that only a pause after this resume sends the next resume down the direct
        // path.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengHelper.trackPause(this);

        // 屏蔽未触发的页面跳转
        handler.removeMessages(MSG_GO_NEXT);
        paused = true;
        // This also cancels any in-flight request sent with TAG; the account-list request uses
        // its own tag.
        RequestHelper.cancelRequests(TAG);
    }

    /**
     * super is not called, so the activity is not finished. With false, moveTaskToBack only sends
     * the task to the background when this activity is the task's root.
     */
    @Override
    public void onBackPressed() {
        // 引导页停止时拒绝返回
        this.moveTaskToBack(false);
    }
}
