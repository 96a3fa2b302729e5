/*
 * Uses a bare WebView as the fragment's whole view and loads the flash-news page URL built by
 * ApiUrls into it.
 */
package com.talrivex.magnifier.fragment.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.ApiUrls;

/**
 * The flash-news tab of INFOFragment: shows the H5 flash page.
 */
public class GoldTenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is created on each onCreateView, so the page reloads whenever the view is
        // recreated.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link clicks inside this WebView instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiUrls.buildUrl(ApiUrls.WebPagePaths.GOLD_TEN_PAGE));
        return webView;
    }
}
