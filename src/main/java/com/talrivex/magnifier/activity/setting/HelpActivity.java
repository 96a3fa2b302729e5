/*
 * Shows a help page from the /m/center address in a WebView with JavaScript enabled, and a
 * progress bar tracks the loading. Links followed inside the page are not loaded here but handed
 * to WebActivity, so this view stays on the help page. Pressing back reports RESULT_CANCELED to
 * the caller before the activity closes.
 */
package com.talrivex.magnifier.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;

import unnamed.ApiUrls;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initWebView();
    }

    private void initWebView() {
        WebView webView = (WebView) findViewById(R.id.help_webView);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops this WebView from navigating; the URL is opened in a
                // separate WebActivity instead.
                WebActivity.openNewWebNoTitle(HelpActivity.this, url);
                return true;
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden. Any lower value shows it again, for example when a new
                // load begins after an earlier one has finished.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);//设置进度值
                }

            }
        });

        webView.loadUrl(ApiUrls.buildUrl("/m/center"));

    }


    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
