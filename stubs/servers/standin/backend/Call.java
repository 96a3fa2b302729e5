package standin.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One decoded request, whichever wire form carried it: the params (form, query or the msg
 * envelope's data), the uploaded files, and the token with its user.
 */
public class Call {

    public final String path;
    public final Map<String, String> params;
    public final Map<String, byte[]> files;
    public final State state;

    Call(String path, Map<String, String> params, Map<String, byte[]> files, State state) {
        this.path = path;
        this.params = params;
        this.files = files;
        this.state = state;
    }

    /** The param, or null when absent or blank. */
    public String opt(String key) {
        String value = params.get(key);
        return value == null || value.trim().isEmpty() || "null".equals(value) ? null : value.trim();
    }

    public String param(String key) {
        String value = opt(key);
        if (value == null) {
            throw Reply.fail(Reply.BAD_PARAM, "missing " + key);
        }
        return value;
    }

    /** Numbers arrive as "1", "1.0" or "100.0" depending on how the app built them. */
    public double num(String key) {
        try {
            return Double.parseDouble(param(key));
        } catch (NumberFormatException e) {
            throw Reply.fail(Reply.BAD_PARAM, "bad number " + key);
        }
    }

    public int integer(String key) {
        return (int) num(key);
    }

    /** A phone number as the app sends it, spaces dropped. */
    public String tele(String key) {
        return param(key).replace(" ", "");
    }

    public String token() {
        return opt("token");
    }

    /** The token's user; a missing, unknown or expired token answers the app's re-login code. */
    public State.User user() {
        State.User user = state.userForToken(token());
        if (user == null) {
            throw Reply.fail(Reply.RELOGIN, "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55"); // "login expired, log in again"
        }
        return user;
    }

    /** Page pageKey (from 1) of sizeKey rows; missing params give the first 10 rows. */
    public <T> List<T> page(List<T> rows, String pageKey, String sizeKey) {
        return page(rows, opt(pageKey) == null ? 1 : integer(pageKey), opt(sizeKey) == null ? 10 : integer(sizeKey));
    }

    /** The rows of page pageNo (from 1) of pageSize rows, copied. */
    public static <T> List<T> page(List<T> rows, int pageNo, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.min(rows.size(), (Math.max(1, pageNo) - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
