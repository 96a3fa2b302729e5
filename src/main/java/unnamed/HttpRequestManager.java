/*
 * Holds one process-wide Volley RequestQueue, built and started when the class is first loaded.
 * The queue has no response cache and uses HurlStack on API 9 and up, or an HttpClient stack below
 * that. Requests are tagged when added, so they can be cancelled as a group with cancelAll.
 */
package unnamed;

import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class HttpRequestManager {

    private static RequestQueue requestQueue;

    static {
        requestQueue = createRequestQueue();
    }

    private HttpRequestManager() {}

    private static RequestQueue createRequestQueue() {
        BasicNetwork network = new BasicNetwork(createHttpStack());
        RequestQueue requestQueue = new RequestQueue(createCache(), network);
        requestQueue.start();
        return requestQueue;
    }

    public static void add(Request request, Object tag) {
        // A null tag falls back to the request's URL, so cancelAll with that URL cancels every
        // request to it that was added without a tag.
        request.setTag(tag != null ? tag : request.getUrl());
        requestQueue.add(request);
    }

    public static void add(Request request) {
        add(request, null);
    }

    public static void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }

    private static Cache createCache() {
        // With NoCache, every request goes to the network.
        return new NoCache();
    }

    private static HttpStack createHttpStack() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ?
                new HurlStack() : new HttpClientStack(AndroidHttpClient.newInstance(getUserAgent()));
    }

    private static String getUserAgent() {
        return "volley";
    }

}
