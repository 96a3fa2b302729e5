/*
 * Stages of a request: before it goes out, its parsed answer, a Volley error.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {

    void onRequest(Request request);

    void onSuccess(T response);

    void onError(VolleyError error);
}
