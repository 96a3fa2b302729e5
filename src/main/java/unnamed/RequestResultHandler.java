package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * The stages of a screen's request: before it goes out, and its result.
 */
public interface RequestResultHandler<T> {
    void onRequestStart(Request<T> request);

    void onRequestSuccess(T response);

    void onRequestError(VolleyError error);
}
