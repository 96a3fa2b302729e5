package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * The stages of a screen's request: before it goes out, and its result.
 */
public interface RequestResultHandler<T> {
    void onBeforeRequest(Request<T> request);

    void onSuccess(T response);

    void onFailure(VolleyError error);
}
