/*
 * Posts the session token to the user amount endpoint and stores the returned UserFinances in the
 * UserSession singleton before handing the response on. The token is captured in a parameter map
 * at construction and reused by each fetchUserFinances call. Success needs a non-null reply with
 * its success flag set and non-null data.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.ResponseError;

import java.util.HashMap;
import java.util.Map;

public class UserFinancesRequest {

    /**
     * Filled once by the constructor, so the token sent is the one current at construction.
     */
    private Map<String,Object> params = new HashMap<String, Object>();

    public UserFinancesRequest() {
        params.put("token", UserSession.getInstance().getToken());
    }


    public void fetchUserFinances(final ResultCallback<Response<UserFinances>> callback){

        RequestBuilder.create(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                .method(Request.Method.POST)
                .params(params)
                .responseType(new TypeToken<Response<UserFinances>>(){}.getType())
                .callback(new RequestBuilder.RequestCallback<Response<UserFinances>>(){
                    @Override
                    public void onRequest(Request request) {
                        if(callback!=null){
                            callback.onRequest(request);
                        }
                    }

                    @Override
                    public void onSuccess(Response<UserFinances> response) {
                        // isSuccessful requires non-null data, and the session is updated before
                        // the callback runs.
                        UserSession.getInstance().setUserFinances(response.getData());
                        if(callback!=null){
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public boolean isSuccessful(Response<UserFinances> response) {
                        return response!=null && response.isSuccess() && response.getData() !=null;
                    }

                    @Override
                    public VolleyError buildError(Response<UserFinances> response) {
                        // A null reply becomes EmptyDataError, and any other failed reply becomes
                        // ResponseError.
                        return  response!=null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                        // With a null callback nothing happens at all. VolleyErrors go straight to
                        // the callback; only other throwables are wrapped and first passed to a
                        // default VolleyErrorListener built with true.
                        if(callback !=null){
                            if(error instanceof VolleyError){
                                callback.onError((VolleyError)error);
                            }else {
                                VolleyError volleyError = new VolleyError(error);
                                VolleyErrorListener defaultVolleyErrorListener = new VolleyErrorListener(true);
                                defaultVolleyErrorListener.onError(volleyError);
                                callback.onError(volleyError);
                            }
                        }
                    }
                })
        .start();
    }

}
