/*
 * Keeps a single current request for an activity. addRequest drops null or URL-less requests, and
 * otherwise stores the request, calls onRequestStart and queues it through RequestHelper. Volley's
 * onResponse and onErrorResponse forward to onRequestSuccess and onRequestError, which subclasses
 * override, and retryRequest re-sends the stored request.
 */
package com.talrivex.magnifier.base;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import unnamed.Callbacks;
import unnamed.RequestResultHandler;
import unnamed.RequestSender;
import unnamed.RequestHelper;
import unnamed.ParamsRequest;

/**
 * 封装对单个请求的处理
 */
public abstract class BaseRequestActivity<T> extends BaseActivity implements RequestSender<T>, Callbacks.ErrorListener, Callbacks.ResponseListener<T>, RequestResultHandler<T> {

    private Request<T> currentRequest;

    @Override
    public void addRequest(Request<T> request) {
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return;
        }

        // A request rejected above never becomes current, so cancelRequest and retryRequest keep
        // acting on the previous one.
        this.currentRequest = request;

        onRequestStart(request);

        RequestHelper.addRequest(request);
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
    public void onRequestStart(Request<T> request) {
        if (request instanceof ParamsRequest) {
        }
    }

    @Override
    public void onRequestSuccess(T response) {

    }

    @Override
    public void onRequestError(VolleyError error) {

    }

    @Override
    public void onResponse(T t) {
        onRequestSuccess(t);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onRequestError(error);
    }
}
