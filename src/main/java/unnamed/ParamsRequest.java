/*
 * Extends Volley's Request with caller-supplied headers and an object-valued parameter map.
 * getParams hands Volley a copy with every value turned into a string by toString.
 * buildUrlWithParams and encodeParams turn the same map into a query string through ParamsUtil.
 * Subclasses still supply response parsing.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class ParamsRequest<T> extends Request<T> {
    protected Map<String, String> headers;
    protected Map<String, Object> params;

    public ParamsRequest(String url, Response.ErrorListener listener) {
        super(Method.GET, url, listener);
    }

    public ParamsRequest(int method, String url, Map<String, Object> params, Response.ErrorListener listener) {
        super(method, url, listener);
        this.params = params;
    }

    @Override
    protected void deliverResponse(T response) {

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers set through setHeaders replace Volley's default headers entirely; they are not
        // merged with them.
        if(headers != null){
            return headers;
        }else {
            return super.getHeaders();
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> requestParams;
        // Every value must be non-null, since toString is called on each one; a null or empty map
        // defers to Request's own getParams.
        if (params != null && !params.isEmpty()) {
            Map<String, String> stringParams = new HashMap<>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                stringParams.put(entry.getKey(), entry.getValue().toString());
            }
            requestParams = stringParams;
        } else {
            requestParams = super.getParams();
        }
        return requestParams;
    }

    /**
     * 将请求参数按指定编码转为字节。
     *
     * @param params 请求参数
     * @param paramsEncoding 编码名称
     * @return 编码后的字节型参数
     */
    protected byte[] encodeParams(Map<String, Object> params, String paramsEncoding) {
        try {
            return ParamsUtil.toQueryString(params).getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name becomes an unchecked exception, so callers need no try
            // block.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }


    @Override
    public void deliverError(final VolleyError error) {
        super.deliverError(error);
    }

    public void setHeaders(Map<String, String> headers){
        this.headers = headers;
    }

    public String buildUrlWithParams(){
        // With no params, the plain URL is returned, without a trailing '?'.
        if(params != null && params.size() > 0) {
            return getUrl() + "?" + ParamsUtil.toQueryString(params);
        }else {
            return getUrl();
        }
    }
}
