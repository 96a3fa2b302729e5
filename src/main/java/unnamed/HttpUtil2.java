/*
 * Static helpers that each send one synchronous HTTP request with the Apache HttpClient and hand
 * back the raw HttpResponse. Each method builds a fresh client with createClient and builds the
 * target URL with buildUrl from the base URL, path and query parameters. It then copies every
 * header onto the request, attaches a body where the method takes one, and executes, blocking the
 * calling thread until the response arrives. Callers read the response entity themselves. The
 * headers map must not be null, because each method iterates it without a check.
 */
package unnamed;

import anet.channel.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtil2 {

    public static HttpResponse get(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpGet(buildUrl(baseUrl, url, params));
        Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator();

        while (headerIterator.hasNext()) {
            Entry<String, String> entry = headerIterator.next();
            base.addHeader(entry.getKey(), entry.getValue());
        }

        return httpClient.execute(base);
    }

    public static HttpResponse post(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params, Map<String, String> postObject) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpPost(buildUrl(baseUrl, url, params));

        String key;
        // The for loop's update clause adds the header after the body has assigned key, so each
        // entry is added once, with its value looked up again through headers.get(key). It behaves
        // like the while loop in get().
        for (Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator(); headerIterator.hasNext(); base.addHeader(key, headers.get(key))) {
            key = headerIterator.next().getKey();
        }

        HttpPost httpPost = (HttpPost) base;
        // With postObject null, no entity is set and the POST has no body. Otherwise each pair is
        // form-encoded in UTF-8 in the map's iteration order, e.g. {a=1, b=x y} becomes a=1&b=x+y.
        if (postObject != null) {
            List<BasicNameValuePair> list = new ArrayList<>();
            Iterator<String> keyIterator = postObject.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key2 = keyIterator.next();
                BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key2, postObject.get(key2));
                list.add(basicNameValuePair);
            }

            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "utf-8");
            // The content type is set explicitly so that UTF-8 is declared alongside the form
            // type.
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            httpPost.setEntity(entity);
        }

        return httpClient.execute(httpPost);
    }

    public static HttpResponse postString(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params, String postString) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpPost(buildUrl(baseUrl, url, params));

        String key;
        for (Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator(); headerIterator.hasNext(); base.addHeader(key, headers.get(key))) {
            key = headerIterator.next().getKey();
        }

        HttpPost httpPost = (HttpPost) base;
        // A body is attached only when StringUtils.isNotBlank accepts postString; otherwise the
        // POST is sent without an entity.
        if (StringUtils.isNotBlank(postString)) {
            StringEntity entity = new StringEntity(postString, "utf-8");
            httpPost.setEntity(entity);
        }

        return httpClient.execute(base);
    }

    public static HttpResponse postBytes(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params, byte[] postBytes) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpPost(buildUrl(baseUrl, url, params));

        String key;
        for (Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator(); headerIterator.hasNext(); base.addHeader(key, headers.get(key))) {
            key = headerIterator.next().getKey();
        }

        HttpPost httpPost = (HttpPost) base;

        // Null bytes mean no entity; an empty array still sets an entity of length 0.
        if (postBytes != null) {
            ByteArrayEntity entity = new ByteArrayEntity(postBytes);
            httpPost.setEntity(entity);
        }

        return httpClient.execute(base);
    }

    public static HttpResponse putString(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params, String putString) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpPut(buildUrl(baseUrl, url, params));

        String key;
        for (Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator(); headerIterator.hasNext(); base.addHeader(key, headers.get(key))) {
            key = headerIterator.next().getKey();
        }

        HttpPut httpPut = (HttpPut) base;
        // Same rule as postString: the PUT carries a body only when putString passes isNotBlank.
        if (StringUtils.isNotBlank(putString)) {
            StringEntity entity = new StringEntity(putString, "utf-8");
            httpPut.setEntity(entity);
        }

        return httpClient.execute(base);
    }

    public static HttpResponse putBytes(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params, byte[] putBytes) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpPut(buildUrl(baseUrl, url, params));

        String key;
        for (Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator(); headerIterator.hasNext(); base.addHeader(key, headers.get(key))) {
            key = headerIterator.next().getKey();
        }

        HttpPut httpPut = (HttpPut) base;

        if (putBytes != null) {
            ByteArrayEntity entity = new ByteArrayEntity(putBytes);
            httpPut.setEntity(entity);
        }
        return httpClient.execute(base);
    }

    /**
     * Copies headers the same way as get(); a DELETE built here never carries a body.
     */
    public static HttpResponse delete(String baseUrl, String url, String context, Map<String, String> headers, Map<String, String> params) throws Exception {
        HttpClient httpClient = createClient(baseUrl);
        HttpRequestBase base = new HttpDelete(buildUrl(baseUrl, url, params));
        Iterator<Entry<String, String>> headerIterator = headers.entrySet().iterator();

        while (headerIterator.hasNext()) {
            Entry<String, String> entry = headerIterator.next();
            base.addHeader(entry.getKey(), entry.getValue());
        }

        return httpClient.execute(base);
    }

    private static String buildUrl(String host, String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(host);
        if (!StringUtils.isBlank(url)) {
            stringBuilder.append(url);
        }

        if (params != null) {
            StringBuilder param = new StringBuilder();
            Iterator<Entry<String, String>> iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                if (param.length() > 0) {
                    param.append("&");
                }

                if (StringUtils.isBlank(entry.getKey()) && !StringUtils.isBlank(entry.getValue())) {
                    param.append(entry.getValue());
                }

                if (!StringUtils.isBlank(entry.getKey())) {
                    param.append(entry.getKey());
                    if (!StringUtils.isBlank(entry.getValue())) {
                        param.append("=");
                        param.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    }
                }
            }

            // Only a non-empty parameter string adds "?", so null or empty params leave the URL
            // without a query.
            if (param.length() > 0) {
                stringBuilder.append("?").append(param);
            }
        }

        return stringBuilder.toString();
    }

    private static HttpClient createClient(String host) {
        DefaultHttpClient client = new DefaultHttpClient();
        if (host.startsWith("https://")) {
            initSslContext(client);
        }

        return client;
    }

    private static void initSslContext(HttpClient client) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers, so server certificates are verified
            sslContext.init(null, null, null);
        } catch (Exception e) {
            // Any failure from getInstance or init is rethrown unchecked, so it escapes
            // createClient and the request method that called it.
            throw new RuntimeException(e);
        }

    }
}
