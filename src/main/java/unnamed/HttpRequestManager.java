package unnamed;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Request;

public class HttpRequestManager {

    private static ek requestQueue;

    static {
        requestQueue = createRequestQueue();
    }

    private HttpRequestManager() {}

    private static ek createRequestQueue() {
        er network = new er(createHttpStack());
        ek requestQueue = new ek(createCache(), network);
        requestQueue.a();
        return requestQueue;
    }

    public static void add(Request request, Object tag) {
        request.a(tag != null ? tag : request.e());
        requestQueue.a(request);
    }

    public static void add(Request request) {
        add(request, null);
    }

    public static void cancelAll(Object tag) {
        requestQueue.a(tag);
    }

    private static eb createCache() {
        return new fe();
    }

    private static ex createHttpStack() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
                new ey() : new ev(AndroidHttpClient.newInstance(getUserAgent()));
    }

    private static String getUserAgent() {
        return "volley";
    }

}
