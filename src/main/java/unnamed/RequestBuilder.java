/*
 * Collects a request's URL, method (POST unless set), params, Gson answer type and listeners.
 * build() turns them into a Built GsonRequest, wraps a RequestCallback into the two Volley
 * listeners and rewrites envelope URLs through Msg. start() adds ordering shared by all builders
 * under the lock of the waiting queue. A blocking request holds back queued requests started after
 * it until notifyRequestComplete or refresh. With duplicateCheck on, a request the filter matches
 * against the open one is dropped. Calling build().send() directly skips both the queue and the
 * duplicate check.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.model.request.Msg;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * 请求构造器: new RequestBuilder<T>().url(..).param(..).type(..).listener(..).errorListener(..).build().send(tag),
 * or RequestBuilder.create(url).method(..).params(..).type(..).callback(..).start().
 * A URL under /lt-interface/api is posted as the signed Msg envelope; other URLs get the params as
 * they are. The listener gets the parsed answer whatever its code.
 */
public class RequestBuilder<T> {

    /**
     * Queued requests wait here while a blocking one is open, until notifyRequestComplete.
     */
    private static final Queue<RequestBuilder<?>> waiting = new ArrayDeque<>();
    /**
     * Set when a blocking request starts and cleared by notifyRequestComplete, refresh or
     * cancelAll; it is only read or written under the lock of waiting.
     */
    private static boolean blocked;

    private String url;
    private int method = Request.Method.POST;
    /**
     * A later value for the same key replaces the earlier one.
     */
    private final Map<String, Object> params = new HashMap<>();
    private Type type;
    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;
    private RequestCallback<T> callback;
    /**
     * queued means the request may wait behind an open blocking request; blocking means it holds
     * back queued requests started after it.
     */
    private boolean queued;
    private boolean blocking;

    /**
     * Raw, so that a chain ending in callback(RequestCallback<X>) takes X as the answer type.
     */
    public static RequestBuilder create(String url) {
        return new RequestBuilder().url(url);
    }

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> setUrl(String url) {
        return url(url);
    }

    public RequestBuilder<T> method(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T> setMethod(int method) {
        return method(method);
    }

    /**
     * A null value (a guest's token) is left out.
     */
    public RequestBuilder<T> param(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestBuilder<T> addParam(String key, Object value) {
        return param(key, value);
    }

    public RequestBuilder<T> put(String key, Object value) {
        return param(key, value);
    }

    public RequestBuilder<T> params(Map<String, ?> params) {
        // Each entry goes through param, so a null value in the map is dropped as well.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            param(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public RequestBuilder<T> setParams(Map<String, ?> params) {
        return params(params);
    }

    public RequestBuilder<T> type(Type type) {
        this.type = type;
        return this;
    }

    public RequestBuilder<T> setType(Type type) {
        return type(type);
    }

    public RequestBuilder<T> responseType(Type type) {
        return type(type);
    }

    public RequestBuilder<T> setResponseType(Type type) {
        return type(type);
    }

    public RequestBuilder<T> listener(Response.Listener<T> listener) {
        this.listener = listener;
        return this;
    }

    public RequestBuilder<T> setListener(Response.Listener<T> listener) {
        return listener(listener);
    }

    public RequestBuilder<T> responseListener(Response.Listener<T> listener) {
        return listener(listener);
    }

    public RequestBuilder<T> setResponseListener(Response.Listener<T> listener) {
        return listener(listener);
    }

    public RequestBuilder<T> setSuccessListener(Response.Listener<T> listener) {
        return listener(listener);
    }

    public RequestBuilder<T> errorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public RequestBuilder<T> setErrorListener(Response.ErrorListener errorListener) {
        return errorListener(errorListener);
    }

    public RequestBuilder<T> callback(RequestCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public RequestBuilder<T> queued(boolean queued) {
        this.queued = queued;
        return this;
    }

    public RequestBuilder<T> blocking(boolean blocking) {
        this.blocking = blocking;
        return this;
    }

    public Built<T> build() {
        Response.Listener<T> onResponse = listener;
        Response.ErrorListener onError = errorListener;
        // With a callback set, the listener and errorListener given to the builder are both
        // replaced and never called.
        if (callback != null) {
            onResponse = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    // The callback judges the parsed body: one it calls unsuccessful reaches
                    // onFailure with the error buildError makes from it, not onSuccess.
                    if (callback.isSuccessful(response)) {
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(callback.buildError(response));
                    }
                }
            };
            onError = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onFailure(error);
                }
            };
        }
        // A copy, so params added to the builder after build() do not reach this request.
        Map<String, Object> body = new HashMap<>(params);
        String target = url;
        // For a url of Msg.handleUrl() + "/x", the body becomes what Msg.handleReqMsg makes from
        // that url and the params, and the request goes to Msg.handleUrl() itself. The slash keeps
        // handleUrl() alone, or handleUrl() + "x", out of this case.
        if (url.startsWith(Msg.handleUrl() + "/")) {
            body = Msg.handleReqMsg(url, body);
            target = Msg.handleUrl();
        }
        return new Built<>(method, target, body, type, onResponse, onError);
    }

    /**
     * Sends now, or after the open blocking request when this one is queued.
     */
    public void start() {
        synchronized (waiting) {
            // A queued request that arrives while the block is set is parked without being built;
            // notifyRequestComplete starts it later, so its params are read only then.
            if (queued && blocked) {
                waiting.add(this);
                return;
            }
            // A blocking request sets the block whether or not it is itself queued, and it is
            // still sent.
            blocked |= blocking;
        }
        Built<T> request = build();
        // The check runs after build so the filter compares Request objects; a dropped request
        // gets neither onRequest nor send.
        if (duplicateCheck && dropDuplicate(request)) {
            return;
        }
        if (callback != null) {
            callback.onRequest(request);
        }
        request.send();
    }

    public void send() {
        start();
    }

    public void execute() {
        start();
    }

    /**
     * Ends the open blocking request and starts the queued ones, up to and including the next blocking one.
     */
    public static void notifyRequestComplete() {
        RequestBuilder<?> next;
        synchronized (waiting) {
            blocked = false;
            // One request is taken per pass and started outside the lock, because start takes the
            // lock again for its own check.
            next = waiting.poll();
        }
        while (next != null) {
            next.start();
            synchronized (waiting) {
                // The loop stops once a started request sets the block. For queued A, B (blocking)
                // and C, one call starts A and B and leaves C waiting.
                next = blocked ? null : waiting.poll();
            }
        }
    }

    public static void cancelAll() {
        synchronized (waiting) {
            // Parked requests are dropped without running; current, the duplicate check's open
            // request, is left as it is.
            waiting.clear();
            blocked = false;
        }
    }

    public interface RequestCallback<T> {

        void onRequest(Request request);

        void onSuccess(T response);

        boolean isSuccessful(T response);

        VolleyError buildError(T response);

        void onFailure(Throwable throwable);
    }

    public static class Built<T> extends GsonRequest<T> {

        Built(int method, String url, Map<String, Object> params, Type type, Response.Listener<T> listener,
              Response.ErrorListener errorListener) {
            super(method, url, params, type, listener, errorListener);
        }

        /**
         * Every alias below ends in one of these two RequestHelper calls, plain or with a tag.
         */
        public void send() {
            RequestHelper.addRequest(this);
        }

        public void send(String tag) {
            RequestHelper.addRequestWithTag(this, tag);
        }

        public void sendWithTag(String tag) {
            send(tag);
        }

        public void execute() {
            send();
        }

        public void execute(String tag) {
            send(tag);
        }

        public void enqueue(String tag) {
            send(tag);
        }

        public void start(String tag) {
            send(tag);
        }

        public void tag(String tag) {
            send(tag);
        }
    }

    /**
     * The last request that passed the duplicate check; it is shared by all builders and guarded
     * by the lock of waiting.
     */
    private static Request<?> current;
    private boolean duplicateCheck;
    private DuplicateRequestFilter duplicateFilter;

    /**
     * With the check on, a request that the filter calls a duplicate of the one still open is dropped.
     */
    public RequestBuilder<T> duplicateCheck(boolean duplicateCheck) {
        this.duplicateCheck = duplicateCheck;
        return this;
    }

    public RequestBuilder<T> duplicateFilter(DuplicateRequestFilter duplicateFilter) {
        this.duplicateFilter = duplicateFilter;
        return this;
    }

    public RequestBuilder<T> setResultType(Type type) {
        return type(type);
    }

    /**
     * The open request is done: the next one is no longer checked against it, and the queue moves on.
     */
    public static void refresh() {
        synchronized (waiting) {
            current = null;
        }
        // current is cleared first, so requests the queue starts are not checked against the
        // finished one.
        notifyRequestComplete();
    }

    /**
     * With the check on, a request that the filter calls a duplicate of the open one is dropped;
     * otherwise it becomes the open one.
     */
    private boolean dropDuplicate(Request<?> request) {
        synchronized (waiting) {
            // Without a filter nothing is dropped, and the new request becomes the open one.
            if (current != null && duplicateFilter != null && duplicateFilter.isDuplicate(current, request)) {
                return true;
            }
            current = request;
            return false;
        }
    }

    public interface DuplicateRequestFilter {
        boolean isDuplicate(Request currentRequest, Request newRequest);
    }

    public RequestBuilder<T> onResponse(Response.Listener<T> listener) {
        return listener(listener);
    }

    public RequestBuilder<T> onError(Response.ErrorListener errorListener) {
        return errorListener(errorListener);
    }

    /**
     * The method and URL of a request, for the log.
     */
    public static String toLogString(Request<?> request) {
        // Any method other than GET is labelled POST.
        return (request.getMethod() == Request.Method.GET ? "GET " : "POST ") + request.getUrl();
    }
}
