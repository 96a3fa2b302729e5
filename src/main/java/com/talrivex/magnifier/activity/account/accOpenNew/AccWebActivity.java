/*
 * Shows an account-opening step as a web page: launch passes a relative path as the "Url" extra,
 * onCreate reads it and builds the WebView, and loadPage resolves the path to a full address
 * carrying the session token before loading it. Pages can call into the app through a bridge
 * registered under the name AppJs. Back presses open a confirmation dialog instead of closing, and
 * onDestroy detaches and destroys the WebView.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.DeviceInfo;
import unnamed.JsBridge;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class AccWebActivity extends BaseActivity {

    /**
     * Relative path taken from the launching intent; it stays null when no extra was passed, and
     * then no page is loaded.
     */
    private String url = null;
    protected WebView webView;

    public static void launch(Activity activity, String url) {
        Intent intent = new Intent(activity, AccWebActivity.class);
        intent.putExtra("Url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_web);
        // The extra has to be read before initWebView, which loads a page only when url is already
        // set.
        readUrlExtra();
        initWebView();
    }

    private void readUrlExtra() {
        Intent intent = getIntent();
        url = intent.getStringExtra("Url");
    }


    /**
     * 初始化WebView
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.wb);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Settings such as JavaScript and the AppJs bridge are applied before loadPage so the very
        // first page load already has them.
        configureSettings();
        webView.addJavascriptInterface(new JsBridge(this), "AppJs");

        if(url != null){
            loadPage(url);
        }

        // Returning true consumes every long press, so the WebView's own long-press handling, such
        // as text selection, does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * 加载页面
     *
     * @param url 路径
     */
    private void loadPage(String url) {
        // The token is read from the current session at load time, so the page receives whichever
        // user is logged in when the screen opens.
        String token = UserSession.getInstance().getToken();

        WebActivity.UrlBuilder urlBuilder = new WebActivity.UrlBuilder();
        // The path is first turned into a full address by ApiUrls.buildUrl, then the builder
        // appends token and type=original as parameters before build returns the final string.
        urlBuilder.setPath(ApiUrls.buildUrl(url))
                .addParam("token", token)
                .addParam("type", "original");

        String real_url = urlBuilder.build();
        webView.loadUrl(real_url);

    }


    /**
     * 配置WebView
     */
    private void configureSettings() {
        WebSettings webSetting = webView.getSettings();
        // LOAD_DEFAULT uses cached resources while they are valid and fetches from the network
        // otherwise.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //启用DOM Storage
        webSetting.setDomStorageEnabled(true);

        // AppCache needs a directory, so the activity's private cache folder is set before the
        // cache is switched on.
        webSetting.setAppCachePath(getCacheDir().getPath());
        //启用AppCache
        webSetting.setAppCacheEnabled(true);
        //启用Database storage API
        webSetting.setDatabaseEnabled(true);
        //启用JS
        webSetting.setJavaScriptEnabled(true);
        //允许JS打开窗口
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //允许文件访问
        webSetting.setAllowFileAccess(true);
        //启用地理定位
        webSetting.setGeolocationEnabled(true);

    }

    /**
     * 激活账户
     */
    private void activeAccount() {
        // Sends activation step 3 with fixed risk result and risk level values; on a success
        // response the new agreement screen is started, and errors go through the listener's
        // default handling.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("deviceModel", DeviceInfo.getDeviceModel());
        params.put("step", "3");
        params.put("riskRet", "1");
        params.put("riskLevel", "4");
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccount"))
                .setParams(params)
                .setType(new TypeToken<Response>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.isSuccess()) {
                            NewAccOpenProtocolActivity.start(AccWebActivity.this);
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(true) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                })
                .build()
                .send(getRequestTag());
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; the user leaves only through the dialog's
        // positive button, which starts the account-opening wizard screen.
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // The WebView and the bridge it holds, which refers to this screen, are released with it.
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    private void showExitDialog() {
        // The dialog cannot be cancelled or closed by touching outside, so the user must choose
        // one of its two buttons.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成开户了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before navigating so it is not left attached to
                        // this activity.
                        dialog.dismiss();
                        //退出开户向导页面
                        NewAccOpenActivity.start(AccWebActivity.this);
                    }
                })
                .setNegativeButtonRes(R.string.continue_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

}
