/*
 * Sends a POST with the session token to the check-telephone path and stores the returned
 * CheckTelephone in UserSession before handing the response to the caller's callback. The
 * anonymous RequestCallback connects the builder and the caller: its events go on to the optional
 * caller callback. isSuccessful and buildError are the test and the error the builder is given for
 * a response. A failure is turned into a VolleyError, shown through the default
 * VolleyErrorListener, and then passed to the caller.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether the user has a bound telephone and caches the answer in UserSession.
 */
public class CheckTelephoneRequest {

    /**
     * The token is read once, in the constructor, so each instance sends the token that was
     * current when it was made.
     */
    private Map<String,Object> params = new HashMap<String, Object>();

    public CheckTelephoneRequest() {
        params.put("token", UserSession.getInstance().getToken());
    }

    public void checkTelephone(final ResultCallback<Response<CheckTelephone>> callback){
        // The anonymous TypeToken subclass keeps the full generic type Response<CheckTelephone>,
        // which Gson needs and erasure would otherwise lose.
        Type type = new TypeToken<Response<CheckTelephone>>(){}.getType();
        RequestBuilder.create(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.CHECK_TELE_PATH))
                .method(Request.Method.POST)
                .params(params)
                .responseType(type)
                .callback(new RequestBuilder.RequestCallback<Response<CheckTelephone>>(){
                    @Override
                    public void onRequest(Request request) {
                        // The caller callback is optional; a null one just means only UserSession
                        // is updated.
                        if(callback!=null){
                            callback.onRequest(request);
                        }
                    }

                    @Override
                    public void onSuccess(Response<CheckTelephone> response) {
                        // The cache is written before the caller is told, so code in the caller's
                        // onSuccess already reads the new value from UserSession.
                        UserSession.getInstance().setCheckTelephone(response.getData());
                        if(callback!=null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public boolean isSuccessful(Response<CheckTelephone> response) {
                        // Only a non-null response whose success flag is set and which carries
                        // data passes, so onSuccess can use getData without a null check.
                        return response!=null && response.isSuccess() && response.getData()!=null;
                    }

                    @Override
                    public VolleyError buildError(Response<CheckTelephone> response) {
                        // A null response gives an EmptyDataError; a response that came back but
                        // failed the test, including one without data, gives a ResponseError.
                        return response!=null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                        // Errors that are already VolleyError pass through as they are; any other
                        // Throwable is wrapped so the listeners get a single type.
                        VolleyError volleyError = null;
                        if(error instanceof VolleyError){
                            volleyError = (VolleyError)error;
                        }else {
                            volleyError = new VolleyError(error);
                        }
                        // Default handling runs first, then the caller's onError.
                        VolleyErrorListener defaultVolleyErrorListener = new VolleyErrorListener(true);
                        defaultVolleyErrorListener.onError(volleyError);
                        if(callback!=null){
                            callback.onError(volleyError);
                        }
                    }
                })  .start();
    }

}
