/*
 * Joins a parameter map into a query string in the map's iteration order, encoding each key and
 * each value's toString.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

/**
 * 请求参数转查询字符串
 */
public class ParamsUtil {

    /**
     * k1=v1&k2=v2, URL-encoded; null values are left out.
     */
    public static String toQueryString(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The separator goes before each kept pair but the first, so a skipped null leaves no
            // stray '&': {a=1, b=null, c=x y} gives a=1&c=x%20y.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue().toString()));
        }
        return query.toString();
    }
}
