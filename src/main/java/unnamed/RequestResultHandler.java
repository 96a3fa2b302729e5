package unnamed;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * 处理请求结果
 */
public interface RequestResultHandler<T> {

    void onBeforeRequest(Request<T> request);

    void onSuccess(T response);

    void onFailure(VolleyError error);
}
