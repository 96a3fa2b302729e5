package unnamed;

import com.android.volley.Request;

/**
 * 发送请求
 */
public interface RequestSender<T> {

    void addRequest(Request<T> request);

    void cancelRequest();

    void retryRequest();
}
