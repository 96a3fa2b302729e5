/*
 * Volley request that decodes a response body as UTF-8 text, logs it with the request URL and
 * elapsed time, and turns it into a T with Gson, using either a Class or a reflective Type. Volley
 * calls parseNetworkResponse on a worker thread and then deliverResponse with the parsed value.
 * Before handing the value to the listener, deliverResponse checks whether it is one of two
 * response wrapper types and, for the session codes, broadcasts a relogin intent carrying the
 * server message. Network errors are logged with the URL before the superclass handles them, and
 * setUrl can replace the URL that getUrl reports.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.volley.JsonParseError;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class GsonRequest<T> extends ParamsRequest<T> {

    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Type type;
    private final Response.Listener<T> listener;
    /**
     * Measured from when the request object is built, not from when it is sent, so the logged
     * duration also covers any time spent waiting before and in the queue.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Optional URL override; while it is null, getUrl falls back to the URL held by the
     * superclass.
     */
    private String url;

    private static final String CHARSET_NAME = "UTF-8";

    /**
     * Parses into a concrete class; type stays null, so parseNetworkResponse takes the clazz
     * branch.
     */
    public GsonRequest(int method, String url, Map<String, Object> params, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, params, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.type = null;
    }

    /**
     * For generic targets, pass a Type, for example one from Gson's TypeToken; clazz stays null,
     * so the second branch is used.
     */
    public GsonRequest(int method, String url, Map<String, Object> params, Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, params, errorListener);
        this.clazz = null;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Constructor without a method or parameter map; those are left to ParamsRequest's
     * two-argument constructor.
     */
    public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.type = null;
    }

    public GsonRequest(String url,Type type, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(url, errorListener);
        this.type = type;
        this.clazz = null;
        this.listener = listener;
    }

    /**
     * Runs after parsing succeeds. The relogin broadcast goes out before the listener sees the
     * response, and the listener is still called for every response, including ones that triggered
     * a relogin.
     */
    @Override
    protected void deliverResponse(T response) {
        if (response instanceof com.talrivex.magnifier.model.newmodel.Response) {
            String code = ((com.talrivex.magnifier.model.newmodel.Response) response).getCode();
            // these codes ask the app to log in again
            if ("US01114".equals(code) || "USJ0000".equals(code)) {
                String msg = ((com.talrivex.magnifier.model.newmodel.Response) response).getMsg();
                // Sent through LocalBroadcastManager, so only receivers registered with this
                // process's local manager get it; the server message travels under the MESSAGE
                // extra.
                Intent intent = new Intent("com.magnifier.talrivex.action.relogin");
                intent.putExtra("MESSAGE", msg);
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
            }
        } else if (response instanceof com.talrivex.magnifier.model.newmodel.ListResponse) {
            String code = ((com.talrivex.magnifier.model.newmodel.ListResponse) response).getCode();
            // these codes ask the app to log in again
            if ("US01114".equals(code) || "USJ0000".equals(code)) {
                String msg = ((com.talrivex.magnifier.model.newmodel.ListResponse) response).getMsg();
                Intent intent = new Intent("com.magnifier.talrivex.action.relogin");
                intent.putExtra("MESSAGE", msg);
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
            }
        }

        listener.onResponse(response);
    }

    /**
     * Every path assigns callbacks, so the result is either a success carrying a cache entry built
     * from the headers, or an error.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = null;
        Response callbacks;
        try {
            String charsetName = HttpHeaderParser.parseCharset(response.headers);
            // Any other charset named in the headers is replaced, so the body is always decoded as
            // UTF-8.
            if (!charsetName.equalsIgnoreCase(CHARSET_NAME)) {
                charsetName = CHARSET_NAME;
            }
            json = new String(response.data, charsetName);
            // Logs the URL with params, the elapsed milliseconds, then the whole body. For
            // example, a request built at t=1000 and parsed at t=1350 logs 350ms.
            LogUtil.info(new StringBuilder(buildUrlWithParams())
                    .append("\n")
                    .append("time consumed -->>  ")
                    .append(System.currentTimeMillis() - startTime + "ms")
                    .append("\n")
                    .append("response -->> ")
                    .append(json)
                    .toString());
            // clazz wins when it is set. Each constructor sets only one of clazz and type, so the
            // error branch is reached only when the supplied class or type was itself null.
            if (clazz != null) {
                callbacks = Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
            } else if (type != null) {
                callbacks = Response.success(gson.fromJson(json, type), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                callbacks = Response.error(new VolleyError("gson解析失败，因为gson的class<T>或者type为空"));
            }
        } catch (UnsupportedEncodingException e) {
            callbacks = Response.error(new VolleyError(e));
        } catch (JsonSyntaxException e) {
            if (TextUtils.isEmpty(json)) {
                callbacks = Response.error(new ParseError(e));
            } else {
                callbacks = Response.error(new JsonParseError(json, e));
            }
        }
        return callbacks;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // Logs the failure with the full URL; the returned error comes unchanged from the
        // superclass.
        LogUtil.error("Http Error", buildUrlWithParams(), error);
        return super.parseNetworkError(error);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return this.url == null ? super.getUrl() : this.url;
    }
}
