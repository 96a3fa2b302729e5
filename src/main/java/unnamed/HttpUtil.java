/*
 * Sends one multipart POST to a fixed upload endpoint and returns the body only on HTTP 200.
 * postRequest has buildMessageJson turn the caller's URL path and non-file parameters into a msg
 * envelope carrying an MD5 and a timestamp. It sends that envelope URL-encoded in the query and
 * attaches each File value as a part. A 200 body is also checked for a code that sends a local
 * relogin broadcast.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.request.Msg;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	@SuppressWarnings("deprecation")
	public static String postRequest(String url, Map<String, Object> params) throws IOException {
		String response = null;
		
		if (params == null) {
			return null;
		}
		
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
		// Only one scheme is registered, chosen from ApiUrls.URL_SCHEME, so the request URL must
		// use that same scheme.
		if (ApiUrls.URL_SCHEME.startsWith("https")) {
			registry.register(new Scheme("https", socketFactory, 443));
		} else {
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		}

		DefaultHttpClient base = new DefaultHttpClient();
		SingleClientConnManager mgr = new SingleClientConnManager(base.getParams(), registry);
		HttpClient httpClient = new DefaultHttpClient(mgr, base.getParams());

		httpClient.getParams().setParameter("http.connection.timeout", 30 * 1000);
		httpClient.getParams().setParameter("http.socket.timeout", 30 * 1000);
		
		// This must run before url is reassigned, because the envelope takes its cmd and func from
		// the caller's path; it also removes token from params.
		String json = buildMessageJson(url, params);
		url = ApiUrls.buildUrl("/lt-interface/fileUploadapi");
		List<NameValuePair> entityParams = new ArrayList<NameValuePair>();
        entityParams.add(new BasicNameValuePair("msg", json));
		// The URL-encoded form text becomes the query, so the envelope travels as msg=... on the
		// URL while the body holds only files.
		url += "?" + EntityUtils.toString(new UrlEncodedFormEntity(entityParams, "utf-8"));
		HttpPost httpPost = new HttpPost(url);
		
		MultipartEntity requestBody = new MultipartEntity();
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Object value = params.get(key);
			// Non-File values are skipped here and reach the server only inside the envelope's
			// data.
			if (value instanceof File) {
				requestBody.addPart(key, new FileBody((File) value, "application/image"));
			}
		}
		
		httpPost.setEntity(requestBody);
		// the query carries the token and signature, so only the endpoint is logged
		LogUtil.info("HttpUtil : url = " + url.substring(0, url.indexOf('?')));
		int statusCode;
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			statusCode = httpResponse.getStatusLine().getStatusCode();
			response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} finally {
			mgr.shutdown();
		}
		LogUtil.info("HttpUtil : response = " + response);
		
		// Any non-200 status yields null, and an IOException from execute propagates to the caller
		// after the shutdown above.
		if (statusCode == HttpStatus.SC_OK) {
			try {
				Gson gson = new Gson();
				Response<Object> appResponse = gson.fromJson(response, 
						new TypeToken<Response<Object>>() {
				}.getType());
				

				// When the parsed code equals this literal, the relogin action is broadcast
				// locally with the server message as MESSAGE, and the body is still returned.
				if ("US01114".equals(appResponse.getCode())) {
					Intent intent = new Intent();
					intent.setAction("com.magnifier.talrivex.action.relogin");
					intent.putExtra("MESSAGE", appResponse.getMsg());
					LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
					
				}
			} catch (JsonSyntaxException e) {
				LogUtil.error(e);
			}
			return response;
		} else {
			return null;
		}
	}

	/**
	 * A path ending in /user/login gives cmd user and func login. String.split drops a trailing
	 * empty segment, so a trailing slash changes nothing, while a URL with no slash throws.
	 */
	private static String buildMessageJson(String url, Map<String, Object> dataMap) {
		Msg msg = new Msg();
		String[] splitPath = url.split("/");
		msg.func = splitPath[splitPath.length - 1 ];
		msg.cmd = splitPath[splitPath.length - 2 ];
		msg.token = dataMap.containsKey("token") ? (String) dataMap.get("token") : "";
		// This removes token from the caller's map, so the map must be mutable, and token never
		// appears in data.
		dataMap.remove("token");

		msg.data = toJsonObject(dataMap).toString();

		try {
			// The hash covers the data text followed by a fixed constant; if MD5 is unavailable,
			// ClickGuard.md5 computes it instead.
			msg.md5 = PasswordHasher.md5(msg.data + "SIGNING_SECRET_PLACEHOLDER");
		} catch (NoSuchAlgorithmException e) {
			msg.md5 = ClickGuard.md5(msg.data + "SIGNING_SECRET_PLACEHOLDER");
		}
		long timestamp = System.currentTimeMillis();
		msg.timestamp = timestamp;
		return msg.toJson();
	}
	
	/**
	 * Every non-File value is stored as its toString() text, so 5 becomes "5", and a null value
	 * fails on toString.
	 */
	public static JsonObject toJsonObject(Map<String, Object> map) {
		JsonObject jObject = new JsonObject();
		for (Entry<String, Object> item : map.entrySet()) {
			if(!(item.getValue() instanceof File)) {
				jObject.addProperty(item.getKey(), item.getValue().toString());
			}
		}
		return jObject;
	}
	
}
