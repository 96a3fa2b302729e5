package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley 的回调 under the app's names.
 */
public class Callbacks {

    public interface ResponseListener<T> extends Response.Listener<T> {
    }

    /**
     * Volley calls onErrorResponse; implementers override it or the app's onError.
     */
    public interface ErrorListener extends Response.ErrorListener {

        @Override
        default void onErrorResponse(VolleyError error) {
            onError(error);
        }

        default void onError(VolleyError error) {
        }
    }
}
