/*
 * Polls the order-status endpoint for a set of order ids until the orders reach a final state or a
 * time limit passes. Each queryStatus call posts one request. The callback treats the reply as
 * success if any order reports success; otherwise it builds a FinalOrderError, which either
 * reports a failure to the QueryCallback or triggers retryQuery, and retryQuery starts the next
 * request at once. The callback and startTime are shared across all these rounds, so the timeout
 * is measured from construction, not from the latest request.
 */
package com.talrivex.magnifier.presenter;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ConditionPayResponse;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.OrderStatus;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.RequestBuilder;

/**
 * orderStatus presenter
 */

public class OrderQueryPresenter {

    private String token;
    private String fundType;
    private String orderIds;
    private long timeout;
    /**
     * The startTime > 0 guard in retryQuery would skip the deadline for a zero value, but the
     * constructor always sets the current time.
     */
    private long startTime;
    private QueryCallback<OrderStatus> callback;
    private FuturesPayResponse futuresPayResponse;

    /**
     * Five seconds unless setTimeout replaces it before the deadline is next checked.
     */
    private static final long DEFAULT_TIMEOUT = 5000;

    public OrderQueryPresenter(String token, FuturesPayResponse futuresPayResponse) {
        // Both convenience constructors reduce a pay response to its fund type string and its
        // joined order-id string.
        this(token, futuresPayResponse.getFundType().toString(), futuresPayResponse.getFuturedOrderIdsStr());
    }

    public OrderQueryPresenter(String token, ConditionPayResponse conditionPayResponse) {
        this(token, conditionPayResponse.getFundType().toString(), conditionPayResponse.getConditionOrderIdsStr());
    }

    public OrderQueryPresenter(String token, String fundType, String orderIds) {
        this.token = token;
        this.fundType = fundType;
        this.orderIds = orderIds;
        this.startTime = System.currentTimeMillis();
        this.timeout = DEFAULT_TIMEOUT;
    }

    public void queryStatus(final QueryCallback<OrderStatus> callback) {
        // Stored so retryQuery can call queryStatus again with the same callback.
        this.callback = callback;

        String url = ApiUrls.getBaseUrl() + "/order/futures/orderStatus";
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("fundType", fundType);
        params.put("futuredOrderIdsStr", orderIds);
        Type type = new TypeToken<Response<List<OrderStatus>>>() {
        }.getType();

        RequestBuilder<Response<List<OrderStatus>>> builder = RequestBuilder.create(url).method(Request.Method.POST).params(params).type(type);
        builder.callback(new RequestBuilder.RequestCallback<Response<List<OrderStatus>>>() {
            @Override
            public void onRequest(Request request) {
                if (callback != null) {
                    callback.onRequest(request);
                }
            }

            @Override
            public void onSuccess(Response<List<OrderStatus>> response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public boolean isSuccessful(Response<List<OrderStatus>> rsp) {
                // One successful order is enough: a list of [wait, success] counts as success and
                // no further query is made.
                if (rsp != null && rsp.getData() != null) {
                    for (OrderStatus os : rsp.getData()) {
                        if (os != null && os.isSuccess()) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public VolleyError buildError(Response<List<OrderStatus>> rsp) {
                // A null response and a response without data produce errors that are not
                // FinalOrderError, so onFailure reports them through onError instead of retrying.
                if (rsp == null)
                    return new VolleyError("response is null");
                if (rsp.getData() == null)
                    return new ResponseError(rsp);
                boolean isFail = false;
                // Null entries are skipped and a failed entry is only remembered, while a waiting
                // entry returns at once; so [fail, wait] yields FinalOrderError(false) and another
                // query, and [fail, fail] yields FinalOrderError(true).
                for (OrderStatus os : rsp.getData()) {
                    if (os == null) continue;
                    if (os.isFail()) {
                        isFail = true;
                        continue;
                    }
                    if (os.isWait()) {
                        // still waiting, query again
                        return new FinalOrderError(false);
                    }
                }
                // all final order status
                return new FinalOrderError(isFail);
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    if (throwable instanceof VolleyError) {
                        // isWait is always the negation of isFinalFailed, so exactly one of these
                        // two branches runs.
                        if (throwable instanceof FinalOrderError) {
                            FinalOrderError foe = (FinalOrderError) throwable;
                            if (foe.isFinalFailed()) {
                                callback.onError((FinalOrderError) throwable);
                            } else if (foe.isWait()) {
                                // Retries happen only inside the callback null check, so with a
                                // null callback polling stops after the first round.
                                retryQuery();
                            }
                        } else {
                            callback.onError((VolleyError) throwable);
                        }
                    } else callback.onError(new VolleyError(throwable));

                }
                Log.d("RequestLOG", "OrderQuery: notifyCurrentRequestComplete");
            }
        });
        builder.start();
    }

    /**
     * abandon query while if it has timeout
     */
    private void retryQuery() {
        // Example: with startTime 1000, timeout 5000 and now 6500, the 5500 elapsed exceeds 5000,
        // so onTimeout fires and no request is sent; otherwise the next query starts immediately
        // with no delay.
        if (startTime > 0 && System.currentTimeMillis() - startTime > timeout) { // timeout
            if (callback != null) callback.onTimeout();
        } else queryStatus(callback);
    }

    /**
     * Takes effect at the next retryQuery check and does not move startTime.
     */
    public void setTimeout(long timeoutMillisec) {
        this.timeout = timeoutMillisec;
    }

    public interface QueryCallback<T> {
        void onRequest(Request<Response<List<T>>> request);

        void onSuccess(Response<List<T>> status);

        void onError(VolleyError error);

        void onTimeout();
    }

    public class FinalOrderError extends VolleyError {
        /**
         * True only when no entry was waiting and at least one had failed; false in every other
         * case, which isWait turns into a retry.
         */
        boolean finalFailed;

        public FinalOrderError(boolean finalFailed) {
            this.finalFailed = finalFailed;
        }

        public boolean isFinalFailed() {
            return finalFailed;
        }

        public boolean isWait() {
            return !finalFailed;
        }
    }
}
