/*
 * Declares the contract for a mutable HTTP request: body, charset and content type, headers,
 * parameters, timeouts, retries, redirect handling, priority and cookie. Deprecated accessors for
 * URI, method, caching and auto-redirect remain beside current counterparts such as getUrl and
 * isFollowRedirects.
 */
package unnamed;

import anet.channel.request.BodyEntry;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 请求类
 */
public interface HttpRequest {
    BodyEntry getBody();
    void setBody(BodyEntry body);

    String getBizId();

    String getCharset();
    void setCharset(String charset);

    String getContentType();
    void setContentType(String contentType);

    /**
     * Returns the headers for a key as an array, whereas getHeader yields a single string.
     */
    Header[] getHeaders(String key);
    List<Header> getHeaderList();
    void setHeader(String key, String value);
    void setHeaders(List<Header> headers);
    void addHeader(Header header);
    void removeHeader(Header header);
    String getHeader(String key);

    @Deprecated
    RequestMethod getMethod();

    int getConnectTimeout();
    void setConnectTimeout(int connectTimeout);
    URL getUrl();

    int getRetryTimes();
    void setRetryTimes(int retryTimes);
    boolean isFollowRedirects();
    void setFollowRedirects(boolean followRedirects);

    int getReadTimeout();
    void setReadTimeout(int readTimeout);

    void setParams(List<Param> params);
    List<Param> getParams();
    void setParam(String key, String value);
    /**
     * Extra parameters are exposed as a key-to-value map rather than as the Param list used by
     * setParams and getParams.
     */
    Map<String, String> getExtraParams();

    int getPriority();
    void setPriority(int priority);

    void setCookie(String cookie);

    @Deprecated
    URI getUri();

    @Deprecated
    void setUri(URI uri);

    @Deprecated
    void setUseCache(boolean useCache);

    @Deprecated
    boolean isUseCache();

    @Deprecated
    void setAutoRedirect(boolean autoRedirect);

    @Deprecated
    boolean isAutoRedirect();

    @Deprecated
    void setMethod(RequestMethod method);
}
