/*
 * Requests the exchange rate for one currency with the session token and, on a usable answer,
 * stores its reciprocal in UserSession. Failed or unusable answers leave the stored rate as it
 * was.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;

/**
 * 取某币种的汇率存入 UserSession (接口给的是 1 人民币合多少美元, 存其倒数, 同 WithdrawActivity).
 */
public class CurrencyRateManager {

    /**
     * Sent as the currency parameter; it is fixed per instance, so each currency needs its own
     * manager.
     */
    private final String currency;

    public CurrencyRateManager(String currency) {
        this.currency = currency;
    }

    public void fetch() {
        new RequestBuilder<Response<Double>>()
                .url(ApiUrls.buildUrl(ApiUrls.LtApiPaths.RATE_BY_CURRENCY_PATH))
                .param("token", UserSession.getInstance().getToken())
                .param("currency", currency)
                .type(new TypeToken<Response<Double>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Double>>() {
                    @Override
                    public void onResponse(Response<Double> response) {
                        // A rate of 0 is skipped, since 1 / 0.0 would store Infinity. With 0.15
                        // USD per CNY, 1 / 0.15 ≈ 6.67 CNY per USD is stored.
                        if (response.isSuccess() && response.hasData() && response.getData() != 0) {
                            UserSession.getInstance().setExchangeRate(1 / response.getData());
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
