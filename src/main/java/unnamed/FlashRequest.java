package unnamed;

import com.android.volley.toolbox.StringRequest;

/**
 * Fetches the flash-news feed as a raw string. The feed lives on a fixed outside host; the
 * system property flash.base (e.g. http://127.0.0.1:18009) puts another scheme and host in its place.
 */
public class FlashRequest extends StringRequest {

    public FlashRequest(String url, Callbacks.ResponseListener<String> listener, Callbacks.ErrorListener errorListener) {
        super(Method.GET, rebase(url), listener, errorListener);
    }

    static String rebase(String url) {
        String base = System.getProperty("flash.base");
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return base == null || path < 0 ? url : base + url.substring(path);
    }
}
