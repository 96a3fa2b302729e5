package com.talrivex.magnifier.model.newmodel;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.RequestBuilder;

/**
 * Display switches for optional entries, fetched from the backend at the app's start; alipay "1"
 * shows the Alipay recharge row. Until they arrive (or when the fetch fails) the row stays hidden.
 */
public class ViewDisplay {
    private static final ViewDisplay instance = new ViewDisplay();

    private String alipay = "0";

    public static ViewDisplay getInstance() {
        return instance;
    }

    public String getAlipay() {
        return alipay;
    }

    public void fetch() {
        new RequestBuilder<Response<ViewDisplay>>()
                .url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.SYS_DISPLAY_PATH))
                .type(new TypeToken<Response<ViewDisplay>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<ViewDisplay>>() {
                    @Override
                    public void onResponse(Response<ViewDisplay> response) {
                        if (response.isSuccess() && response.hasData() && response.getData().alipay != null) {
                            alipay = response.getData().alipay;
                        }
                    }
                })
                .errorListener(new Callbacks.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
                .build()
                .send();
    }
}
