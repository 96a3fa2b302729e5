/*
 * Builds and sends the two close-out requests through RequestBuilder. submitCloseOut sends the
 * order id, sale price and quotation time; submitCloseAll sends the product code and trade date.
 * Both pass through send, which adds the session token, fund type and date, parses the reply as
 * Response<Object> and hands it to the listener, or calls onFailure on a Volley error. The setters
 * must run before the submit call, because the fields are read only when the request is built.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 平仓: closes one position (/order/sell) or all of a fund type's positions, or one product's
 * (/order/sellAll). The listener gets every parsed answer; a network failure calls onFailure.
 */
public class OrderRequest {

    private String orderId;
    private int fundType;
    private String date;
    private String quotationTime;
    private double salePrice;
    private String productCode;
    private Listener listener;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setQuotationTime(String quotationTime) {
        this.quotationTime = quotationTime;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void submitCloseOut() {
        send(new RequestBuilder<Response<Object>>().url(ApiUrls.buildUrl("/lt-interface/api/order/sell"))
                .param("orderId", orderId)
                .param("salePrice", salePrice)
                .param("quotationTime", quotationTime));
    }

    public void submitCloseAll() {
        // tradeDate carries the date only when a product code is set; otherwise it is null, while
        // send still adds date itself.
        send(new RequestBuilder<Response<Object>>().url(ApiUrls.buildUrl("/lt-interface/api/order/sellAll"))
                .param("productCode", productCode)
                .param("tradeDate", productCode == null ? null : date));
    }

    private void send(RequestBuilder<Response<Object>> builder) {
        builder.param("token", UserSession.getInstance().getToken())
                .param("fundType", fundType)
                .param("date", date)
                .type(new TypeToken<Response<Object>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> response) {
                        // Without a listener the reply goes unnoticed rather than failing; when
                        // one is set, it gets the response whatever its success flag.
                        if (listener != null) {
                            listener.onResult(response);
                        }
                    }
                })
                .errorListener(new Callbacks.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                })
                .build()
                .send();
    }

    public interface Listener {
        void onResult(Response response);

        void onFailure();
    }
}
