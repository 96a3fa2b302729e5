/*
 * Static wrapper around one Volley request queue: init creates it, addRequest logs a curl-like
 * description of the request and enqueues it, and requests given a tag can be cancelled together.
 */
package unnamed;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class RequestHelper {

    /**
     * Null until init runs; addRequest throws while it is still null, and cancelRequests does
     * nothing.
     */
    private static RequestQueue requestQueue;
    private static final String TAG = RequestHelper.class.getSimpleName();

    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static void addRequest(Request<?> request) {
        // The description is built and logged before the null check, so a request is logged even
        // when enqueuing then throws.
        LogUtil.debug(TAG, describeRequest(request));

        if (requestQueue == null) {
            throw new NullPointerException("Request queue isn't initialized.");
        }

        requestQueue.add(request);
    }

    public static void addRequestWithTag(Request<?> request, String tag) {
        request.setTag((Object) tag);
        RequestHelper.addRequest(request);
    }

    public static void cancelRequests(String tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    private static String describeRequest(Request<?> request) {
        StringBuilder builder = new StringBuilder();

        // These are Volley's Request.Method codes; any other method, such as HEAD, adds no verb to
        // the line.
        switch (request.getMethod()) {
            case 0:
                builder.append("GET");
                break;

            case 1:
                builder.append("POST");
                break;

            case 2:
                builder.append("PUT");
                break;

            case 3:
                builder.append("DELETE");
                break;
        }

        appendHeadersAndUrl(builder, request);
        appendBody(builder, request);
        return builder.toString();
    }

    private static void appendBody(StringBuilder builder, Request<?> request) {
        if (request instanceof GsonRequest) {
            GsonRequest<?> gsonRequest = (GsonRequest<?>) request;
            // Only GsonRequest exposes its URL with parameters, so other request types add nothing
            // here.
            builder.append(" ").append(gsonRequest.buildUrlWithParams()).append(" ");
        }
    }

    /**
     * Emits each header as -H 'Key: value' and then the quoted URL, e.g. GET -H 'Accept: json'
     * '<url>'; if reading the headers throws AuthFailureError, the headers are skipped but the URL
     * is still added.
     */
    private static void appendHeadersAndUrl(StringBuilder builder, Request<?> request) {
        try {
            Map<String, String> headers = request.getHeaders();
            for (String headerKey : headers.keySet()) {
                builder.append(" -H ").append('\'').append(headerKey)
                        .append(": ").append(headers.get(headerKey)).append('\'');
            }
        } catch (AuthFailureError ignored) {
        }

        builder.append(" '").append(request.getUrl()).append("'");
    }
}
