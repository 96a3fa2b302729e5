package standin.backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's answer envelope {code, msg, data, errparam}, as the app's model.newmodel.Response and
 * ListResponse read it. A failure is thrown as a Reply from anywhere in a handler.
 */
public class Reply extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The one success code; the app's Response.isSuccess() compares with the same value. */
    public static final String SUCCESS = "000000";
    /** Token missing, unknown or expired: the app broadcasts its re-login action. */
    public static final String RELOGIN = "US01114";
    /** A missing or malformed parameter (the stand-in's own code; the app shows msg). */
    public static final String BAD_PARAM = "999999";

    public final String code;
    public final String msg;
    public final Object data;
    public final String errparam;

    public Reply(String code, String msg, Object data, String errparam) {
        super(code + " " + msg, null, false, false);
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.errparam = errparam;
    }

    public static Reply ok(Object data) {
        return new Reply(SUCCESS, "\u6210\u529f", data, null); // "success"
    }

    public static Reply ok(Object data, String msg) {
        return new Reply(SUCCESS, msg, data, null);
    }

    /** A plain-text answer, for the files that the app reads as text (chart data). */
    public static Reply text(String body) {
        return page("text/plain; charset=UTF-8", body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static Reply fail(String code, String msg) {
        return new Reply(code, msg, null, null);
    }

    public static Reply fail(String code, String msg, Object data) {
        return new Reply(code, msg, data, null);
    }

    /** An answer object from key, value pairs, in that order. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A page or file answered as it is (the web pages, uploaded pictures), not in the envelope. */
    public static final class Page {
        public final String type;
        public final byte[] body;

        Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public static Reply page(String type, byte[] body) {
        return ok(new Page(type, body));
    }
}
