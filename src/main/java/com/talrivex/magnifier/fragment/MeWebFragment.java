/*
 * Shows the account page as a server web page inside a WebView, on tab index 3. The view loads the
 * server's /m page with the session token (empty when logged out) and exposes a JavaScript bridge
 * named AppJs. Every navigation the page starts opens in a new WebActivity instead of this view.
 * Tab selection requests account info and the user's amount, and each resume requests account info
 * again; both replies are stored in UserSession rather than shown here. The WebView is paused,
 * resumed and destroyed along with the fragment, and its bridge is removed first.
 */
package com.talrivex.magnifier.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.JsBridge;
import unnamed.LogUtil;
import org.jetbrains.annotations.NotNull;
import unnamed.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class MeWebFragment extends BaseMainFragment{
    /**
     * Tab index of this page, used for switchTab in onCreate and matched in onTabSelected.
     */
    private static int PAGE_TYPE = 3;
    WebView webView;
    private String url;

    /**
     * Each time this tab is chosen, account info and the amount are refreshed.
     */
    @Override
    public void onTabSelected(int position) {
        if (position == PAGE_TYPE ) {
            loadHomePage();
            loadUserAmount();
            observable.delay(300L, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NotNull Disposable disposable) {

                }

                @Override
                public void onNext(@NotNull Object o) {
                }

                @Override
                public void onError(@NotNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switchTab(PAGE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_web, container, false);
        webView = (WebView) view.findViewById(R.id.web);
        // A logged-out user gets an empty token parameter rather than none.
        String token = "";
        if (UserSession.getInstance().isLoggedIn()) {
            token = UserSession.getInstance().getToken();
        }
        // WebActivity.UrlBuilder appends the query parameters to the /m path.
        url = new WebActivity.UrlBuilder().
                setPath(ApiUrls.buildUrl("/m")).
                addParam("version", "8").
                addParam("token", token).
                addParam("alipayinstall",true).
                build();
        configureWebSettings(webView);
        // Page JavaScript can reach JsBridge under the name AppJs. onDestroy removes the same
        // name.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "AppJs");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps this WebView on its page while the target opens in a new
                // WebActivity.
                WebActivity.openNewWebActivity(getActivity(), url, false, false);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Logs the URL with the query removed, so the token in it is not written out.
                LogUtil.info("web onPageStarted "+withoutQuery(url));
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.info("web onLoadRes url = "+withoutQuery(url));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogUtil.error("web onConsoleMessage : " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // Returning true consumes long presses on the root view.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return view;
    }

    /**
     * 去掉查询参数，避免把token写进日志
     */
    private static String withoutQuery(String url) {
        // For example, "/m?version=8&token=t" becomes "/m". A URL with no '?' is returned
        // unchanged, and null stays null.
        if (url == null) {
            return null;
        }
        int queryStart = url.indexOf('?');
        return queryStart >= 0 ? url.substring(0, queryStart) : url;
    }

    /**
     * Turns on DOM storage, an app cache in the activity's cache directory, databases and
     * JavaScript, and lets scripts open windows without a user gesture.
     */
    private void configureWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getActivity().getCacheDir().getPath());
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Mixed-content mode exists only from Lollipop, so older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 恢复WebView并刷新账户信息
     */
    @Override
    public void onResume() {
        // The WebView is resumed before super. Only the account list is refreshed here; the amount
        // loads only on tab selection.
        webView.onResume();
        super.onResume();
        loadHomePage();
    }

    /**
     * 暂停WebView
     */
    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    /**
     * 销毁，移除JS接口并销毁WebView
     */
    @Override
    public void onDestroy() {
        // onDestroy can run without onCreateView having built the WebView, hence the null check.
        if (webView != null) {
            webView.removeJavascriptInterface("AppJs");
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 获取用户金额
     */
    private void loadUserAmount() {
        // Runs only for a logged-in user. The amount is stored only if the fragment is still added
        // and the reply is successful with data.
        if (isLoggedIn()) {
            new RequestBuilder()
                    .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .addParam("token", (Object) UserSession.getInstance().getToken())
                    .setType(new TypeToken<Response<UserFinances>>(){}.getType())
                    .setResponseListener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            if (isAdded() && response.isSuccess() && response.getData() != null) {
                                UserFinances data = response.getData();
                                UserSession.getInstance().setUserFinances(data);
                            }
                        }
                    })
                    .setErrorListener(new VolleyErrorListener())
                    .build()
                    .execute(getSimpleName());
        }
    }

    /**
     * 加载账户信息
     */
    private void loadHomePage() {
        // Runs only for a logged-in user, and the list is passed on only from a successful reply
        // that has data.
        if (isLoggedIn()) {
            new RequestBuilder()
                    .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                    .addParam("token", (Object) UserSession.getInstance().getToken())
                    .setType(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .setResponseListener(new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> response) {
                            if (response.isSuccess() && response.hasData()) {
                                updateAccountInfo(response.getData());
                            }
                        }
                    })
                    .setErrorListener(new VolleyErrorListener())
                    .build()
                    .execute(getSimpleName());
        }
    }

    /**
     * Runs AccountInfoListModel.addAccOpenItemNoCash on the list, then stores that same list in
     * UserSession as the account list.
     */
    private void updateAccountInfo(List<AccountInfoListModel> data) {
        AccountInfoListModel.addAccOpenItemNoCash(data);
        UserSession.getInstance().setAccountList(data);
    }
}
