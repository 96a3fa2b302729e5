/*
 * Posts the session token to the bank-card check endpoint and stores the returned CheckBankCard
 * result in the UserSession singleton before handing the response to the caller. The token is
 * captured in a parameter map at construction and reused by each checkBankCard call. Success needs
 * a non-null reply with its success flag set and non-null data. Failures go first to a default
 * VolleyErrorListener and then to the caller, in that order.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CheckBankCardRequest {

    /**
     * Holds only the token and is shared by every call on this instance.
     */
    private Map<String,Object> params = new HashMap<String, Object>();

    public CheckBankCardRequest() {
        params.put("token", UserSession.getInstance().getToken());
    }

    public CheckBankCardRequest(String token) {
        params.put("token", token);
    }


    public void checkBankCard(final ResultCallback<Response<CheckBankCard>> callback){
        Type type = new TypeToken<Response<CheckBankCard>>(){}.getType();
        RequestBuilder.create(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.CHECK_BANK_CARD_PATH))
                .method(Request.Method.POST)
                .params(params)
                .responseType(type)
                .callback(new RequestBuilder.RequestCallback<Response<CheckBankCard>>(){
                    @Override
                    public void onRequest(Request request) {
                        if(callback!=null){
                            callback.onRequest(request);
                        }
                    }

                    @Override
                    public void onSuccess(Response<CheckBankCard> response) {
                        // The session copy is written before the caller's callback runs.
                        UserSession.getInstance().setCheckBankCard(response.getData());
                        if(callback!=null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public boolean isSuccessful(Response<CheckBankCard> response) {
                        return response!=null && response.isSuccess() && response.getData()!=null;
                    }

                    @Override
                    public VolleyError buildError(Response<CheckBankCard> response) {
                        // A null reply becomes EmptyDataError; a non-null reply that failed the
                        // flag or data check becomes ResponseError.
                        return response!=null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                        VolleyError volleyError = null;
                        if(error instanceof VolleyError){
                            volleyError = (VolleyError)error;
                        }else {
                            volleyError = new VolleyError(error);
                        }
                        // The default listener, built with true, runs for every failure, including
                        // when callback is null, and always before the caller's onError.
                        VolleyErrorListener defaultVolleyErrorListener = new VolleyErrorListener(true);
                        defaultVolleyErrorListener.onError(volleyError);
                        if(callback!=null){
                            callback.onError(volleyError);
                        }
                    }
                })  .start();
    }

}
