package unnamed;

import com.android.volley.Request;

/**
 * A screen that sends one request at a time and can cancel or repeat it.
 */
public interface RequestSender<T> {
    void addRequest(Request<T> request);

    void cancelRequest();

    void retryRequest();
}
