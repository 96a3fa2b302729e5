/*
 * Fetches the coupons a user can apply to one futures product by posting the token and product id,
 * and passes the list to the caller without caching it. Token and id are fixed at construction.
 * fetchCoupons builds a fresh parameter map on each call and sends it through RequestBuilder. A
 * reply counts as successful only when it is non-null, flagged successful and carries a non-null
 * list.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.Coupon;
import com.talrivex.magnifier.request.EmptyDataError;
import com.talrivex.magnifier.request.ResponseError;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvailableCouponRequest {
    private int futuresId;
    private String token;


    public AvailableCouponRequest(String token, int futuresId) {
        this.token = token;
        this.futuresId = futuresId;
    }

    /**
     * Takes the token from the session at construction time, not when the request is sent.
     */
    public AvailableCouponRequest(int futuresId) {
        this.token = UserSession.getInstance().getToken();
        this.futuresId = futuresId;
    }

    public void fetchCoupons(final ResultCallback<Response<List<Coupon>>> callback) {
        // Built per call from the fixed fields, so repeated calls on one instance send identical
        // parameters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("futuresId", futuresId);
        Type type = new TypeToken<Response<List<Coupon>>>(){}.getType();
        RequestBuilder.create(ApiUrls.buildUrl("/user/coupon/availableCouponList"))
                .method(Request.Method.POST)
                .responseType(type)
                .params(params)
                .callback(new RequestBuilder.RequestCallback<Response<List<Coupon>>>() {
                    @Override
                    public void onRequest(Request request) {
                        if (callback != null)
                            callback.onRequest(request);
                    }

                    @Override
                    public void onSuccess(Response<List<Coupon>> response) {
                        if (callback != null)
                            callback.onSuccess(response);
                    }

                    @Override
                    public boolean isSuccessful(Response<List<Coupon>> response) {
                        // An empty list still passes; only a missing list fails.
                        return response != null && response.isSuccess() && response.getData()!=null;
                    }

                    @Override
                    public VolleyError buildError(Response<List<Coupon>> response) {
                        // Worked case: a reply with the success flag set but no data fails
                        // isSuccessful, and since the reply itself is non-null it becomes a
                        // ResponseError; only a null reply yields EmptyDataError.
                        return response != null ? new ResponseError(response) : new EmptyDataError(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {

                        // Every failure is normalised to a VolleyError before the callback is
                        // checked for null.
                        VolleyError volleyError =null;
                        if(error instanceof VolleyError){
                            volleyError = (VolleyError)error;
                        }else {
                            volleyError = new VolleyError(error);
                        }

                        if (callback != null) {
                            callback.onError(volleyError);
                        }
                    }
                }).send();
    }

}
