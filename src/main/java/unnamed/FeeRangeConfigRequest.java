/*
 * Builds, without sending, a POST request for the fee range configuration of one product, with the
 * token read from the session at build time.
 */
package unnamed;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.FeeRangConfig;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FeeRangeConfigRequest<T> {
    int productTypeId;
    String productId;
    private String productCode;

    private String token;

    public FeeRangeConfigRequest(String productId, int productTypeId, String productCode) {
        this.productId = productId;
        this.productTypeId = productTypeId;
        this.productCode = productCode;
    }

    /**
     * Returns an unsent Request; the caller must queue or execute it. Listeners are attached
     * directly instead of through a RequestCallback, so no isSuccessful check is defined here.
     */
    public Request buildRequest(Callbacks.ResponseListener<T> responseListener, Callbacks.ErrorListener errorListener) {
        Request request = null;
        Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("productId", productId);
        params.put("productCode", productCode);
        params.put("investorId", "");

        // Parsing uses Response<FeeRangConfig> whatever T is, so the listener's T must match that
        // type or a cast fails when the listener is called.
        Type type = new TypeToken<Response<FeeRangConfig>>() {
        }.getType();
        request = RequestBuilder.create(ApiUrls.buildUrl("/lt-interface/api/user/getFeeRangeConfig"))
                .method(Request.Method.POST)
                .params(params)
                .listener(responseListener)
                .errorListener(errorListener)
                .responseType(type)
                .build();

        return request;
    }
}
