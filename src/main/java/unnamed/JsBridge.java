/*
 * Exposes app actions to web pages shown in a WebView. Each @JavascriptInterface method can be
 * called from page scripts and acts on the Activity given to the constructor: it starts other
 * screens, opens external apps, the dialer or the browser, copies text, shares, pays, opens
 * customer-service chat, or logs out. Methods that steer the web view act only when the host is a
 * WebActivity, and the withdraw and logout flows only when it is a BaseActivity; otherwise they do
 * nothing. Several navigation methods finish the host after starting the next screen. Logout
 * clears the user session, opens login and broadcasts a logout action.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.LandscapeActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.NewAccOpenActivity;
import com.talrivex.magnifier.activity.account.accOpenNew.NewAccOpenProtocolActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.utils.ShareUtil;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.yy.qihuo.R;

import java.net.URISyntaxException;
import java.util.HashMap;

public class JsBridge {
    private static final String TAG = "AppJs";

    private Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getToken() {
        return UserSession.getInstance().getToken();
    }

    @JavascriptInterface
    public String getVersion() {
        return "2.3.3";
    }

    @JavascriptInterface
    public void openAppMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastHelper.showGravityToastRes(R.string.not_find_market_app);
        }
    }

    @JavascriptInterface
    public void login() {
        LoginActivity.start(activity);
    }

    @JavascriptInterface
    public void reLogin() {
        this.activity.sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        LoginActivity.start(this.activity);
    }

    @JavascriptInterface
    public void gotoHall() {
        MainActivity.start(activity, 0);
        this.activity.finish();
    }

    @JavascriptInterface
    public void openHandWrite() {
        LandscapeActivity.launch(this.activity);
        this.activity.finish();
    }

    @JavascriptInterface
    public void openProtocolForOpenAccount() {
        NewAccOpenProtocolActivity.start(this.activity);
        this.activity.finish();
    }

    @JavascriptInterface
    public void open() {
        WebActivity.openTaskCenter(this.activity);
    }

    @JavascriptInterface
    public void shareForH5(String title, String text, String url) {
        ShareUtil.getInstance().setShareContent(title, text, url).share(this.activity);
    }

    @JavascriptInterface
    public void finishActivity() {
        this.activity.finish();
    }

    @JavascriptInterface
    public void call(String serviceNum) {
        Uri uri = Uri.parse("tel:" + serviceNum);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            this.activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openWithDrawActivity() {
        if (this.activity instanceof BaseActivity) {
            new AccountStatusFlow((BaseActivity) this.activity).start();
        }
    }

    @JavascriptInterface
    public void withDraw() {
        if (this.activity instanceof BaseActivity) {
            new AccountStatusFlow((BaseActivity) this.activity).start();
        }
    }

    @JavascriptInterface
    public void openNewWeb(String url) {
        openNewWeb(url, true);
    }

    @JavascriptInterface
    public void openNewWeb(String url, boolean isNeedReferHost) {
        WebActivity.openNewWebActivity(this.activity, url, isNeedReferHost, true);
    }

    @JavascriptInterface
    public void openNewWebRefer(String url, boolean isNeedReferHost,String referer) {
        WebActivity.openNewWebActivityRefer(this.activity, url, isNeedReferHost, true,referer);
    }

    @JavascriptInterface
    public void openNewWebNoHost(String url, boolean isNeedReferHost) {
        WebActivity.openNewWebActivity(this.activity, url, isNeedReferHost, false);
    }

    @JavascriptInterface
    public void handWrite() {
        LandscapeActivity.launch(activity);
    }

    @JavascriptInterface
    public void openApp(String protocol) {
        LogUtil.info("openApp = " + protocol);
        Intent intent = null;
        try {
            intent = Intent.parseUri(protocol, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void titleVisible(final boolean visible) {
        if (isWebActivity()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getWebActivity().setTitleVisible(visible);
                }
            });
        }
    }

    @JavascriptInterface
    public void goBack() {
        if (isWebActivity()) {
            getWebActivity().goBack();
        }
    }

    @JavascriptInterface
    public void goFroward() {
        if (isWebActivity()) {
            getWebActivity().goForward();
        }
    }

    @JavascriptInterface
    public void goBottom() {
        if (isWebActivity()) {
            getWebActivity().goBottom();
        }
    }

    @JavascriptInterface
    public void copy(String text) {
        TextHelper.copyToClipboard(this.activity, text);
    }

    @JavascriptInterface
    public void dinPay(String merchantId, String token, String redrictUrl) {
        DinPayHelper dinPayHelper = new DinPayHelper();
        dinPayHelper.pay(activity, merchantId, token, redrictUrl);
    }

    @JavascriptInterface
    public void openCustomService() {
        startCustomerService();
    }

    @JavascriptInterface
    public void openCustomServiceQQ() {
        QqUtils.startChat(activity, activity.getString(R.string.service_qq));
    }

    @JavascriptInterface
    public void enterAccOpen() {
        NewAccOpenActivity.start(activity);
    }

    @JavascriptInterface
    public void logout() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        // Only a BaseActivity host can show the dialog. Confirming dismisses it and logs out,
        // finishing the host; cancelling only dismisses it.
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    performLogout(activity, true);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);
    }

    /**
     * Order is: clear the session, start login, broadcast logout app-wide, then optionally finish.
     * Login is started from the bridge's own activity, while finish acts on the activity
     * parameter.
     */
    public void performLogout(Activity activity, boolean isFinish) {
        UserSession.getInstance().clearSession();
        LoginActivity.start(this.activity);
        this.activity.getApplication().sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        if (isFinish) {
            activity.finish();
        }
    }

    private boolean isWebActivity() {
        return activity instanceof WebActivity;
    }

    private WebActivity getWebActivity() {
        return (WebActivity) this.activity;
    }

    @JavascriptInterface
    public void CustomerService() {
        startCustomerService();
    }

    @JavascriptInterface
    public void toSystemBrowser(String url) {
        LogUtil.info(TAG, url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 启动美洽
     */
    private void startCustomerService() {
        // Sets a static flag on the chat SDK's config before building its intent, and passes the
        // session nickname as the client's name.
        MQConfig.f = true;
        HashMap<String, String> clientInfo = new HashMap<>();
        clientInfo.put("name", UserSession.getInstance().getNickName());
        Intent intent = new MQIntentBuilder(activity)
                .setParams(clientInfo)
                .build();
        activity.startActivity(intent);
    }
}
