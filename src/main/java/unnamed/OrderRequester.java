/*
 * Sends three kinds of futures order requests: opening an order, paying a conditional order, and
 * changing an open order's defer and stop settings. Each method casts the shared orderData to the
 * subclass it needs, builds a POST parameter map with the token, and sends it through
 * RequestBuilder with duplicate checking on. Each method also bridges RequestBuilder's callback to
 * its own listener type. Each failure path ends with RequestBuilder.notifyRequestComplete. When a
 * query listener was set beforehand, conditionPay also hands a successful reply to
 * OrderQueryPresenter for status polling.
 */
package unnamed;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.ConditionPayResponse;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderCondition;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.FuturesPayResponse;
import com.talrivex.magnifier.model.newmodel.OrderEditData;
import com.talrivex.magnifier.model.newmodel.PayOrderData;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.position.EditOrderResponse;
import com.talrivex.magnifier.presenter.OrderQueryPresenter;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class OrderRequester {
    public static final int MODE_BUY = 0;
    public static final int MODE_CONDITION_PAY = 1;
    public static final int MODE_UPDATE = 2;

    /**
     * Declared as the base type, but each method casts it: buyOrder needs FuturesPayOrderData,
     * conditionPay FuturesPayOrderCondition, and updateDeferAndStopLoss OrderEditData. Calling a
     * method that does not match the object passed in throws ClassCastException.
     */
    private PayOrderData orderData;
    private String token;
    private String version = "0.0.3";
    /**
     * Optional; read when a conditionPay reply arrives, not when conditionPay is called.
     */
    private OrderQueryPresenter.QueryCallback queryListener;

    public OrderRequester(String token, PayOrderData orderData) {
        this.token = token;
        this.orderData = orderData;
    }

    public OrderRequester(String token, PayOrderData orderData, String version) {
        this.token = token;
        this.orderData = orderData;
        this.version = version;
    }

    /**
     * purchaseOrderType is passed through unchanged. The listener receives every parsed reply
     * through onResponse, because isSuccessful below accepts all of them.
     */
    public void buyOrder(final BuyOrderListener listener, int purchaseOrderType) {
        String url = ApiUrls.buildUrl("/lt-interface/api/order/buy");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);

        // Throws ClassCastException unless the constructor was given a FuturesPayOrderData.
        FuturesPayOrderData futuresPayOrderData = (FuturesPayOrderData) orderData;
        params.put("externalId", futuresPayOrderData.getExternalId());

        //如果是 1/10 品种，部分参数需要替换
        if (!futuresPayOrderData.isOneTenth()) {
            params.put("productCode", futuresPayOrderData.getProductCode());
            params.put("productTypeId", futuresPayOrderData.getProductTypeId());
        } else {
            params.put("productCode", futuresPayOrderData.getProductCode1());
            params.put("productTypeId", futuresPayOrderData.getProductTypeId1());
        }

        // investorId is a fixed value, not taken from the order data.
        params.put("investorId", 9999);
        params.put("count", futuresPayOrderData.getCount());
        params.put("deferStatus", futuresPayOrderData.getDeferStatus());
        params.put("trailStopLoss", futuresPayOrderData.getTrailStopLoss());
        params.put("fundType", futuresPayOrderData.getFundType());
        params.put("tradeType", futuresPayOrderData.getTradeType());
        // The order data's stop loss and stop profit are divided by count before sending; for
        // example, a stop loss of 300 with count 3 is sent as 100. count is not checked here, so
        // it must be non-zero.
        params.put("stopLoss", futuresPayOrderData.getStopLoss() / futuresPayOrderData.getCount());
        params.put("stopProfit", futuresPayOrderData.getStopProfit() / futuresPayOrderData.getCount());
        params.put("userBuyPrice", futuresPayOrderData.getUserBuyPrice());
        params.put("orderTime", futuresPayOrderData.getOrderTime());
        params.put("purchaseOrderType", purchaseOrderType);
        // userBuyDate is optional and omitted when null; SimpleDateFormat formats it in the
        // device's default time zone, down to milliseconds.
        if (futuresPayOrderData.getUserBuyDate() != null) {
            params.put("userBuyDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(futuresPayOrderData.getUserBuyDate()));
        }

        // Parsed as Response<FuturesPayResponse>, though the callback and BuyOrderListener are
        // typed Response<Object>, so listeners see the data as Object.
        Type type = new TypeToken<Response<FuturesPayResponse>>() {
        }.getType();

        RequestBuilder.create(url)
                .method(Request.Method.POST)
                .params(params)
                .responseType(type)
                .duplicateCheck(true)
                .duplicateFilter(new RequestBuilder.DuplicateRequestFilter() {
                    @Override
                    public boolean isDuplicate(Request currentRequest, Request newRequest) {
                        return false;
                    }
                })
                .callback(new RequestBuilder.RequestCallback<Response<Object>>() {
                    @Override
                    public void onRequest(Request request) {
                        if (listener != null) {
                            listener.onRequest(request);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Object> response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public boolean isSuccessful(Response<Object> response) {
                        // Every parsed reply, including one whose success flag is false, is routed
                        // to onSuccess, so BuyOrderListener.onResponse must inspect the flag
                        // itself.
                        return true;
                    }

                    @Override
                    public VolleyError buildError(Response<Object> response) {
                        return new ResponseError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) {
                            if (error instanceof VolleyError) {
                                listener.onError((VolleyError) error);
                            } else {
                                listener.onError(new VolleyError(error));
                            }
                        }
                        // notifyRequestComplete is called only from onFailure in this
                        // method.
                        Log.d("RequestLOG", "PayPresenter: notifyCurrentRequestComplete");
                        RequestBuilder.notifyRequestComplete();

                    }
                })
                .send();
    }

    /**
     * Serialises the condition order with toString and posts it with a fixed version string. On
     * success the listener is told first; a status query then starts if a query listener is set
     * and the reply has data.
     */
    public void conditionPay(final ConditionPayListener listener) {
        Log.d("RequestLOG", "pay: start");
        // Throws ClassCastException unless the constructor was given a FuturesPayOrderCondition.
        FuturesPayOrderCondition futuresPayOrderCondition = (FuturesPayOrderCondition) orderData;
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);

        params.put("orderData", futuresPayOrderCondition.toString());
        params.put("version", "0.0.1");

        Type type = new TypeToken<Response<ConditionPayResponse>>() {
        }.getType();

        String url = ApiUrls.buildUrl("/lt-interface/api/order/conditionPay");
        RequestBuilder rb = RequestBuilder.create(url)
                .method(Request.Method.POST)
                .params(params)
                .responseType(type)
                .duplicateCheck(true)
                .duplicateFilter(new RequestBuilder.DuplicateRequestFilter() {
                    @Override
                    public boolean isDuplicate(Request currentRequest, Request newRequest) {
                        return false;
                    }
                })
                .callback(new RequestBuilder.RequestCallback<Response<ConditionPayResponse>>() {
                    @Override
                    public void onRequest(Request request) {
                        if (listener != null) {
                            listener.onRequest(request);
                        }

                    }

                    @Override
                    public void onSuccess(Response<ConditionPayResponse> response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }

                        // No status query starts when the reply has no data or setQueryListener
                        // was never called; each successful reply builds a new presenter.
                        ConditionPayResponse responseData = response.getData();
                        if (queryListener != null && responseData != null) {
                            OrderQueryPresenter presenter = new OrderQueryPresenter(token, responseData);
                            presenter.queryStatus(queryListener);
                        }
                    }

                    @Override
                    public boolean isSuccessful(Response<ConditionPayResponse> response) {
                        // Unlike buyOrder, this method requires a non-null reply with its success
                        // flag set.
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError buildError(Response<ConditionPayResponse> response) {
                        return new ResponseError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) {
                            if (error instanceof VolleyError) {
                                listener.onError((VolleyError) error);
                            } else {
                                listener.onError(new VolleyError(error));
                            }
                        }
                        Log.d("RequestLOG", "PayPresenter: notifyCurrentRequestComplete");
                        RequestBuilder.notifyRequestComplete();
                    }
                });
        rb.send();
    }

    /**
     * Throws ClassCastException unless given OrderEditData. Keys differ from the getter names:
     * fund type goes out as type, defer status as deferStatu, and the new stop values as
     * stopLossStr and stopProfitStr.
     */
    public void updateDeferAndStopLoss(final UpdateOrderListener listener) {
        String url = ApiUrls.buildUrl("/lt-interface/api/order/updateDeferAndProfitLoss");
        Map<String, Object> params = new HashMap<>();
        OrderEditData updateDeferData = (OrderEditData) orderData;
        params.put("token", token);
        params.put("orderId", updateDeferData.getOrderId());
        params.put("type", updateDeferData.getFundType());
        params.put("stopLossStr", updateDeferData.getNewStopLoss());
        params.put("stopProfitStr", updateDeferData.getNewStopProfit());
        params.put("deferStatu", updateDeferData.getDeferStatus());
        params.put("trailStopLoss", updateDeferData.getTrailStopLossStatus());

        Type type = new TypeToken<Response<EditOrderResponse>>() {
        }.getType();
        RequestBuilder.create(url)
                .method(Request.Method.POST)
                .params(params)
                .responseType(type)
                .duplicateCheck(true)
                .duplicateFilter(new RequestBuilder.DuplicateRequestFilter() {
                    @Override
                    public boolean isDuplicate(Request currentRequest, Request newRequest) {
                        return false;
                    }
                })
                .callback(new RequestBuilder.RequestCallback<Response<EditOrderResponse>>() {
                    @Override
                    public boolean isSuccessful(Response<EditOrderResponse> response) {
                        // As in buyOrder, every parsed reply reaches onSuccess, so
                        // UpdateOrderListener must check the flag itself.
                        return true;
                    }

                    @Override
                    public VolleyError buildError(Response<EditOrderResponse> response) {
                        return new ResponseError(response);
                    }

                    @Override
                    public void onRequest(Request request) {
                        if (listener != null) {
                            listener.onRequest(request);
                        }
                    }

                    @Override
                    public void onSuccess(Response<EditOrderResponse> response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (listener != null) {
                            if (error instanceof VolleyError) {
                                listener.onError((VolleyError) error);
                            } else {
                                listener.onError(new VolleyError(error));
                            }
                        }
                        Log.d("RequestLOG", "PayPresenter: notifyCurrentRequestComplete");
                        RequestBuilder.notifyRequestComplete();
                    }
                })
                .send();
    }


    /**
     * Takes effect only if called before conditionPay's reply arrives; passing null stops later
     * replies from starting a status query.
     */
    public void setQueryListener(OrderQueryPresenter.QueryCallback listener) {
        queryListener = listener;
    }
    /**
     * Listener for buyOrder; onResponse gets every parsed reply, whether or not its success flag
     * is set.
     */
    public interface BuyOrderListener {
        void onRequest(Request<Response<Object>> request);
        void onResponse(Response<Object> response);
        void onError(VolleyError error);
    }

    /**
     * Listener for conditionPay; its onResponse runs before any status query starts.
     */
    public interface ConditionPayListener {
        void onRequest(Request<Response<ConditionPayResponse>> request);
        void onResponse(Response<ConditionPayResponse> response);
        void onError(VolleyError error);
    }
    public interface UpdateOrderListener {
        void onRequest(Request<Response<EditOrderResponse>> request);
        void onResponse(Response<EditOrderResponse> response);
        void onError(VolleyError error);
    }
    /**
     * True for exactly two product codes; because equals is called on the literals, a null code
     * returns false.
     */
    public static boolean isSpecialFutures(String code) {
        return "FU00008".equals(code)||"FU00012".equals(code);
    }
}
