/*
 * Posts the token to a caller-chosen count endpoint and passes the parsed Count response through
 * without caching it. The constructor turns a relative path into a full URL against the base URL.
 * fetchCount builds the parameters on each call and sends them through RequestBuilder.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CountRequest {
    private String url;
    private String token;

    /**
     * url must be non-null. Example: with base B, the path /x becomes B + /x, while B + /x is kept
     * as is; any string not starting with B, even a full URL to another host, gets B prepended.
     */
    public CountRequest(String url, String token) {
        this.token = token;
        if (url.startsWith(ApiUrls.getBaseUrl())) {
            this.url = url;
        } else {
            this.url = ApiUrls.getBaseUrl() + url;
        }
    }

    public void fetchCount(final ResultCallback<Response<Count>> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        Type type = new TypeToken<Response<Count>>(){}.getType();
        RequestBuilder.create(url)
            .method(Request.Method.POST)
            .params(params)
            .responseType(type)
            .callback(new RequestBuilder.RequestCallback<Response<Count>>() {
                @Override
                public void onRequest(Request request) {
                    if (callback != null)
                        callback.onRequest(request);
                }

                @Override
                public void onSuccess(Response<Count> response) {
                    if (callback != null)
                        callback.onSuccess(response);
                }

                @Override
                public boolean isSuccessful(Response<Count> response) {
                    // Only the success flag is checked, so a successful reply may carry null data.
                    return response != null ? response.isSuccess() : false;
                }

                @Override
                public VolleyError buildError(Response<Count> response) {
                    return new ResponseError(response);
                }

                @Override
                public void onFailure(Throwable error) {
                    // Nothing is reported when callback is null; otherwise non-Volley throwables
                    // are wrapped before delivery.
                    if (callback != null) {
                        if(error instanceof VolleyError){
                            callback.onError((VolleyError)error);
                        }else {
                            callback.onError(new VolleyError(error));
                        }
                    }
                }
            }).send();
    }
}
