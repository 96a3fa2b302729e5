/*
 * Keeps a single current request for a fragment. addRequest logs and drops null or URL-less
 * requests; otherwise it stores the request, calls onRequestStart, logs it through
 * RequestBuilder.toLogString and hands it to HttpRequestManager. Volley's onResponse and
 * onErrorResponse forward to onRequestSuccess and onRequestError, which are empty hooks for
 * subclasses, and retryRequest adds the stored request again.
 */
package com.talrivex.magnifier.base;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.fragment.BaseFragment;

import unnamed.Callbacks;
import unnamed.RequestResultHandler;
import unnamed.RequestSender;
import unnamed.RequestBuilder;
import unnamed.LogUtil;
import unnamed.HttpRequestManager;

/**
 * 封装对请求
 */
public class BaseRequestFragment<T> extends BaseFragment implements RequestSender<T>, Callbacks.ErrorListener,
        Callbacks.ResponseListener<T>, RequestResultHandler<T> {

    private Request<T> currentRequest;

    @Override
    public void addRequest(Request<T> request) {
        if (request == null) {
            LogUtil.warn("addRequest", "resquest为Null");
            return;
        }

        if (TextUtils.isEmpty(request.getUrl())) {
            LogUtil.warn("addRequest", "不存在URL的请求");
            return;
        }

        // Replaces any earlier request, so cancelRequest and retryRequest affect only the latest
        // one; a rejected request leaves the previous one in place.
        currentRequest = request;

        onRequestStart(request);

        LogUtil.info(getSimpleName(), RequestBuilder.toLogString(request));

        HttpRequestManager.add(request);
    }

    @Override
    public void cancelRequest() {
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }

    @Override
    public void retryRequest() {
        addRequest(currentRequest);
    }

    @Override
    public void onResponse(T response) {
        onRequestSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onRequestError(error);
    }

    @Override
    public void onRequestStart(Request<T> request) {
    }

    @Override
    public void onRequestSuccess(T response) {
    }

    @Override
    public void onRequestError(VolleyError error) {
    }

    /**
     * Only stored and read back in this class: setShowProgress writes it and getEnabled returns
     * it.
     */
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setShowProgress(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getSimpleName() {
        return getClass().getSimpleName();
    }
}
