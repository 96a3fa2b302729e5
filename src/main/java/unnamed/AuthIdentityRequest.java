/*
 * Posts the session token to the identity-card check endpoint named in ApiUrls and caches the
 * returned AuthIdentityInfo in the UserSession singleton before passing the response on. The
 * constructor fills a token-only parameter map, and fetchAuthIdentity hands that map to
 * RequestBuilder. An anonymous RequestCallback bridges RequestBuilder's events to the caller's
 * ResultCallback. A reply counts as successful when it is non-null and its success flag is set,
 * and every failure reaches the caller as a VolleyError.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AuthIdentityRequest {

    /**
     * Built once per instance and reused by every fetchAuthIdentity call; it only ever holds the
     * token.
     */
    private Map<String,Object> params = new HashMap<String, Object>();

    /**
     * Reads the token from the session when the object is created, so a later login or logout does
     * not change what this instance sends.
     */
    public AuthIdentityRequest() {
        params.put("token", UserSession.getInstance().getToken());
    }

    public AuthIdentityRequest(String token) {
        params.put("token", token);
    }


    public void fetchAuthIdentity(final ResultCallback<Response<AuthIdentityInfo>> callback) {

        String url = ApiUrls.getBaseUrl() + ApiUrls.LegacyApiPaths.CHECK_ID_CARD_PIC_PATH;
        // The anonymous TypeToken subclass keeps the full generic type, so the body is parsed as
        // Response<AuthIdentityInfo> rather than a raw Response.
        Type type = new TypeToken<Response<AuthIdentityInfo>>() {
        }.getType();
        RequestBuilder.create(url)
                .method(Request.Method.POST)
                .params(params)
                .responseType(type)
                .callback(new RequestBuilder.RequestCallback<Response<AuthIdentityInfo>>() {
                    @Override
                    public void onRequest(Request request) {
                        if (callback != null) {
                            callback.onRequest(request);
                        }
                    }

                    @Override
                    public void onSuccess(Response<AuthIdentityInfo> response) {
                        // isSuccessful checks only the success flag, so the stored data can be
                        // null; the session is written before the caller is told.
                        UserSession.getInstance().setAuthIdentityInfo(response.getData());
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public boolean isSuccessful(Response<AuthIdentityInfo> response) {
                        return response != null ? response.isSuccess() : false;
                    }

                    @Override
                    public VolleyError buildError(Response<AuthIdentityInfo> response) {
                        return new ResponseError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (callback != null) {
                            // Non-Volley throwables are wrapped so the caller only ever receives a
                            // VolleyError.
                            if (error instanceof VolleyError) {
                                callback.onError((VolleyError) error);
                            } else {
                                callback.onError(new VolleyError(error));
                            }
                        }
                    }
                }).start();
    }

}
