/*
 * Shows one of two rule pages in a WebView inside a translucent, dialog-style screen. The two
 * static launchers set the type: 1 loads the deferral rule with product ID, plate type and session
 * token in the query, and 2 loads the trailing-stop rule and shows an extra tip. initViews builds
 * and configures the WebView, registers the JsBridge as "AppJs", picks the URL and title by type,
 * and then attaches the WebView to its container. onDestroy undoes this in reverse: it detaches
 * the view, removes the bridge and destroys it.
 */
package com.talrivex.magnifier.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

import unnamed.ApiUrls;
import unnamed.JsBridge;
import unnamed.LogUtil;
import unnamed.UserSession;

public class OrderConfigIntroActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_TYPE = "type";
    private WebView webView;
    private LinearLayout closeLayout;

    /**
     * Also sends productId and plateType, which initViews copies into the page query.
     */
    public static void startDeferRule(Activity context, int productId, int plateType) {
        context.startActivity(new Intent(context, OrderConfigIntroActivity.class).putExtra(EXTRA_TYPE, 1)
                .putExtra("productId", productId).putExtra("plateType", plateType));
    }

    public static void startTrailLossRule(Activity context) {
        context.startActivity(new Intent(context, OrderConfigIntroActivity.class).putExtra(EXTRA_TYPE, 2));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the translucent style applies to the views inflated
        // from the layout.
        setTheme (R.style.translucent);
        setContentView(R.layout.activity_dialog_order_config);
        initViews();
    }

    private void initViews() {
        closeLayout = (LinearLayout) findViewById(R.id.lr_close_over_night);
        // The WebView is built in code with the application context instead of being inflated from
        // the layout. It joins the view tree only at the end of initViews, through the
        // vb_night_rule container.
        webView = new WebView(getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // Exposes the JsBridge to page scripts under the name "AppJs". onDestroy removes it by the
        // same name.
        webView.addJavascriptInterface(new JsBridge(this), "AppJs");
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.background_main));
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearFormData();

        TextView title = (TextView) findViewById(R.id.title);

        // A missing extra counts as 1, so an intent without a type shows the deferral rule. Any
        // value other than 1 or 2 loads nothing and leaves the layout's title as it is.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        if (type == 1) {
            // A missing productId or plateType is sent as -1. For example, productId 5 and
            // plateType 2 produce "?productId=5&plateType=2&token=" followed by the current
            // session token.
            webView.loadUrl(ApiUrls.buildUrl("/m/defer_rule") + "?productId=" + getIntent().getIntExtra("productId", -1) + "&plateType=" + getIntent().getIntExtra("plateType", -1) + "&token=" + UserSession.getInstance().getToken());
            title.setText(R.string.night_rule);
        } else if (type == 2) {
            webView.loadUrl(ApiUrls.buildUrl("/m/trail_loss"));
            findViewById(R.id.tv_tip_trail).setVisibility(View.VISIBLE);
            title.setText(R.string.trial_loss_rule);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The pattern stops at the next "&", so "?token=abc&x=1" is logged as
                // "?token=***&x=1". String.valueOf turns a null url into the text "null" instead
                // of throwing.
                super.onPageStarted(view, url, favicon);
                // the token query parameter is masked before logging
                LogUtil.info("web url = " + String.valueOf(url).replaceAll("token=[^&]*", "token=***"));
            }
        });
        closeLayout.setOnClickListener(this);
        ((ViewGroup) findViewById(R.id.vb_night_rule)).addView(webView);
    }

    @Override
    public void onClick(View v) {
        // Only the close layout is registered with this listener, and clicking it finishes the
        // screen.
        switch (v.getId()) {
            case R.id.lr_close_over_night:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy(). It is then set to null, so a
        // second pass through here skips the teardown.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeJavascriptInterface("AppJs");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
