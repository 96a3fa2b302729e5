/*
 * Stand-in for the authreal (Youdun) identity SDK's entry point (no public artifact). No identity
 * service is reached: it keeps the order, key and ID card the app sets, and the recognition never
 * completes, so the listener is not called.
 */
package com.authreal.api;

import android.app.Activity;

public class AuthBuilder {

    private final String orderId;
    private final String appId;
    private final String key;
    private final OnResultListener listener;
    private String name;
    private String idNo;

    public AuthBuilder(String orderId, String appId, String key, OnResultListener listener) {
        this.orderId = orderId;
        this.appId = appId;
        this.key = key;
        this.listener = listener;
    }

    public void setIDCard(String name, String idNo) {
        this.name = name;
        this.idNo = idNo;
    }

    public void idSingleRecognize(Activity activity) {
    }

    public void faceAuthSimple(Activity activity) {
    }
}
