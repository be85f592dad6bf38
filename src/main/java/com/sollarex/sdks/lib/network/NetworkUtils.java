/*
 * Sends the calls described by MoleRequest and turns each reply into a MoleResponse; it also
 * reports connectivity and supplies a user agent string. getUrl, deleteUrl, postUrl and putUrl go
 * through an Apache HttpClient, while requestUrl and request use HttpURLConnection instead. In
 * every path, GET and DELETE put the serialized parameters in the query string and POST and PUT
 * send them as the body. Every path also uses 25 second timeouts, logs and rethrows failures, and
 * records the status code without judging it. Each path that takes an HttpClient shuts down its
 * connection manager when the call ends.
 */
package com.sollarex.sdks.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sollarex.sdks.lib.utils.MoleLog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {
	public static final int NETWORK_CONNECTED_3G = 0;
	public static final int NETWORK_CONNECTED_WIFI = 1;
	public static final int NETWORK_CONNECTED_ETC = 2;
	/**
	 * isConnected treats this code and NETWORK_DISCONNECTED as offline, while the non-negative
	 * codes name a kind of connection.
	 */
	public static final int NETWORK_PERMISSION = -200;
	public static final int NETWORK_DISCONNECTED = -100;

	public static final String RESULT_STRING = "data";
	public static final String RESULT_ERRORCODE = "errorCode";
	public static final String RESULT_ERRORMESSAGE = "errorMessage";

	/**
	 * Applied separately to establishing a connection and to each wait for incoming data, not to
	 * the call as a whole.
	 */
	private static final int NETWORK_TIMEOUT = 25000;// milliseconds

	private final static String DEFAULT_USER_AGENT;

	static {
		// Fallback user agent for getUserAgent, read from the http.agent system property; a
		// SecurityException leaves it empty.
		String userAgent = "";
		try {
			userAgent = System.getProperty("http.agent", "");
		} catch (SecurityException e) {
			MoleLog.e("Unable to get system user agent.");
		}
		DEFAULT_USER_AGENT = userAgent != null ? userAgent : "";
	}

	/**
	 * Needs the ACCESS_NETWORK_STATE permission to query the active network. Any mobile network
	 * maps to NETWORK_CONNECTED_3G and Wi-Fi maps to NETWORK_CONNECTED_WIFI. Other connected
	 * types, such as Ethernet, fall out of the switch to NETWORK_CONNECTED_ETC. A null context, no
	 * active network, or a network not yet connected all give NETWORK_DISCONNECTED.
	 */
	public static int NetworkStateCheck(Context context) {
		if(context == null)
			return NETWORK_DISCONNECTED;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni == null || !ni.isConnected()) {
			return NETWORK_DISCONNECTED;
		} else {
			switch(ni.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					return NETWORK_CONNECTED_3G;
				case ConnectivityManager.TYPE_WIFI:
					return NETWORK_CONNECTED_WIFI;
			}
		}

		return NETWORK_CONNECTED_ETC;
	}

	public static boolean isConnected(Context context) {
		int state = NetworkStateCheck(context);
		if(state == NETWORK_DISCONNECTED || state == NETWORK_PERMISSION) {
			return false;
		}
		return true;
	}

	/**
	 * The boolean picks the verb inside the shared helper: true means POST here and GET in getUrl,
	 * and false means PUT or DELETE.
	 */
	public static MoleResponse postUrl(MoleRequest request, HttpClient httpclient) throws Exception {
		return basePostPutUrl(request, true, httpclient);
	}

	public static MoleResponse putUrl(MoleRequest request, HttpClient httpclient) throws Exception {
		return basePostPutUrl(request, false, httpclient);
	}

	public static MoleResponse getUrl(MoleRequest request, HttpClient httpclient) throws Exception {
		return baseGetDeleteUrl(request, true, httpclient);
	}
	
	public static MoleResponse deleteUrl(MoleRequest request, HttpClient httpclient) throws Exception {
		return baseGetDeleteUrl(request, false, httpclient);
	}

	private static MoleResponse request(MoleRequest request, HttpURLConnection connection) throws Exception {
		MoleResponse result = new MoleResponse();

		long startTime = SystemClock.elapsedRealtime();

		String uri = request.getUrl();

		// Only GET and DELETE carry parameters in the URL. For example, base/amoareq with a=1
		// becomes base/amoareq?a=1, and no '?' is added when there are no parameters.
		if(request.getMethod() == HttpMethod.GET || request.getMethod() == HttpMethod.DELETE) {
			String parmsToString = request.getParmsToString();
			if(!TextUtils.isEmpty(parmsToString)) {
				uri = uri + "?" + parmsToString;
			}
		}

		// openConnection only configures the connection, which connects lazily at getOutputStream
		// or getResponseCode, so the headers and the verb can still be set here.
		HttpURLConnection conn = openConnection(new URL(uri));

		request.bindHeaderParams(conn);
		conn.setRequestMethod(request.getMethod().toString());

		try {

			MoleLog.e("NetworkUtils", "["+request.getMethod().toString() + " req]\n" + uri);
			MoleLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());
			MoleLog.e("NetworkUtils",  request.getParamsToLogString());

			if(request.getMethod() == HttpMethod.POST || request.getMethod() == HttpMethod.PUT) {
				String parmsToString = request.getParmsToString();
				conn.setDoOutput(true);
				conn.addRequestProperty("Content-Type", request.getContentType());

				// The body bytes come from String.getBytes, which uses the platform default
				// charset, UTF-8 on Android.
				DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
				printout.write(parmsToString.getBytes());
				printout.close();
			}

			ProtocolVersion sdkHttpVersion = new ProtocolVersion("HTTP", 1, 1);
			// HttpURLConnection returns -1 when the reply is not valid HTTP, so there is no status
			// to record.
			if (conn.getResponseCode() == -1) {
				throw new Exception(
						"Could not retrieve response code from HttpUrlConnection.");
			}
			BasicStatusLine sdkResponseStatus = new BasicStatusLine(sdkHttpVersion,
					conn.getResponseCode(), conn.getResponseMessage());
			BasicHttpResponse response1 = new BasicHttpResponse(sdkResponseStatus);
			String body = EntityUtils.toString(response1.getEntity());

			Header[] headers = response1.getAllHeaders();
			result.headers = new HashMap<String,String>();
			for (Header h : headers) {
				result.headers.put(h.getName(), h.getValue());
			}
			result.statusCode = response1.getStatusLine().getStatusCode();
			result.statusMessage = response1.getStatusLine().getReasonPhrase();
			result.data = body;
			result.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			MoleLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + result.statusCode + "\n" + body);

		} catch (Exception e) {
			e.printStackTrace();
			MoleLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + uri + "\n" + e.toString());
			throw e;
		} finally {
			// Runs on success and on failure alike, so the connection is released even when the
			// exception is rethrown.
			conn.disconnect();
		}

		return result;
	}

	/**
	 * Apache path for GET and DELETE: the request carries no body, only the query string and the
	 * headers.
	 */
	private static MoleResponse baseGetDeleteUrl(MoleRequest request, boolean isGet, HttpClient httpClient) throws Exception {
		MoleResponse response = new MoleResponse();
		long startTime = SystemClock.elapsedRealtime();

		// The timeouts are written into the passed client's own parameters, so they stay set on
		// that client.
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, NETWORK_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, NETWORK_TIMEOUT);
		
		String url = request.getUrl();
		String parmsToString = request.getParmsToString();
		if(!TextUtils.isEmpty(parmsToString)) {
			url = url + "?" + parmsToString;
		}
		HttpUriRequest httpRequest = null;
		
		if(isGet) {
			httpRequest = new HttpGet(url);
		} else {
			httpRequest = new HttpDelete(url);
		}
		request.bindHeaderParams(httpRequest);
		MoleLog.d("NetworkUtils", "[" + (isGet ? "GET" : "DELETE") + " req]\n" + url );
		MoleLog.d("NetworkUtils", "[header]" + request.getHeaderToLogString());

		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			HttpEntity resEntity = httpResponse.getEntity();
			String body = "";
			if (resEntity != null) {
				// Decoded as UTF-8 unless the entity's content type names another charset; a reply
				// with no entity leaves data empty.
				body = EntityUtils.toString(resEntity, "UTF-8");
			}

			Header[] headers = httpResponse.getAllHeaders();
			response.headers = new HashMap<String,String>();
			// A header name sent more than once keeps only its last value, since each put replaces
			// the previous one.
			for (Header h : headers) {
				response.headers.put(h.getName(), h.getValue());
			}
			response.statusCode = httpResponse.getStatusLine().getStatusCode();
			response.statusMessage = httpResponse.getStatusLine().getReasonPhrase();
			response.data = body;
			// Measured from before the call until after the body is read, so it includes download
			// time.
			response.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			MoleLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + response.statusCode);
			MoleLog.e("NetworkUtils", "[header]" + response.headers.toString());
			MoleLog.e("NetworkUtils", "[body]" + response.data);

		} catch (Exception e) {
			e.printStackTrace();
			MoleLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw e;
		} finally {
			// Shuts the client down after every call, success or failure; each TGNetworkAsync task
			// makes its one call through its own client.
			httpClient.getConnectionManager().shutdown();
		}

		return response;
	}

	/**
	 * Apache path for POST and PUT: the URL gets no query string, and the serialized parameters go
	 * in a StringEntity encoded with getCharset and labelled with getContentType.
	 */
	private static MoleResponse basePostPutUrl(MoleRequest request, boolean isPost, HttpClient httpclient) throws Exception {
		MoleResponse response = new MoleResponse();
		long startTime = SystemClock.elapsedRealtime();
		String url = request.getUrl();

		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, NETWORK_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, NETWORK_TIMEOUT);

		HttpEntityEnclosingRequestBase httpRequest = null;
		if (isPost) {
			 httpRequest = new HttpPost(url);
		} else {
			 httpRequest = new HttpPut(url);
		}

		request.bindHeaderParams(httpRequest);
		String paramsToString = request.getParmsToString();

		try {

			MoleLog.e("NetworkUtils", "[" + (isPost ? "POST" : "PUT") + " req]\n" + (url) );
			MoleLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());
			MoleLog.e("NetworkUtils", request.getParamsToLogString());

			StringEntity entity = new StringEntity(paramsToString, request.getCharset());
			entity.setContentType(request.getContentType());

			httpRequest.setEntity(entity);

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			HttpEntity resEntity = httpResponse.getEntity();
			String body = "";
			if (resEntity != null) {
				// With no charset argument, decoding uses the charset the reply declares, or the
				// library default if it declares none.
				body = EntityUtils.toString(resEntity);
			}

			Header[] headers = httpResponse.getAllHeaders();
			response.headers = new HashMap<String,String>();
			for (Header h : headers) {
				response.headers.put(h.getName(), h.getValue());
			}
			response.statusCode = httpResponse.getStatusLine().getStatusCode();
			response.statusMessage = httpResponse.getStatusLine().getReasonPhrase();
			response.data = body;
			response.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			MoleLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + response.statusCode + "\n" + body);

		} catch (Exception e) {
			e.printStackTrace();
			MoleLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw e;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return response;
	}

	/**
	 * Sends on HttpURLConnection with the verb from request.getMethod, and only shuts the client
	 * argument down at the end. Unlike the Apache helpers, it also reads the body of error
	 * replies.
	 */
	public static MoleResponse requestUrl(MoleRequest request, HttpClient httpClient) throws Exception {
		HttpMethod method = request.getMethod();
		MoleResponse response = new MoleResponse();

		long startTime = SystemClock.elapsedRealtime();
		String url = request.getUrl();

		if(method == HttpMethod.GET || method == HttpMethod.DELETE) {
			String parmsToString = request.getParmsToString();
			if(!TextUtils.isEmpty(parmsToString)) {
				url = url + "?" + parmsToString;
			}
		}

		HttpURLConnection conn = openConnection(new URL(url));

		request.bindHeaderParams(conn);
		conn.setRequestMethod(request.getMethod().toString());

		try {

			MoleLog.e("NetworkUtils", "["+request.getMethod().toString() + " req]\n" + url);
			MoleLog.e("NetworkUtils", "[header]" + request.getHeaderToLogString());
			MoleLog.e("NetworkUtils",  request.getParamsToLogString());

			if(method == HttpMethod.POST || method == HttpMethod.PUT) {
				String parmsToString = request.getParmsToString();
				conn.setDoOutput(true);
				conn.addRequestProperty("Content-Type", request.getContentType());

				DataOutputStream printout = new DataOutputStream(conn.getOutputStream());
				printout.write(parmsToString.getBytes());
				printout.close();
			}

			ProtocolVersion sdkHttpVersion = new ProtocolVersion("HTTP", 1, 1);
			if (conn.getResponseCode() == -1) {
				throw new Exception("Could not retrieve response code from HttpUrlConnection.");
			}
			BasicStatusLine sdkResponseStatus = new BasicStatusLine(sdkHttpVersion, conn.getResponseCode(), conn.getResponseMessage());
			BasicHttpResponse response1 = new BasicHttpResponse(sdkResponseStatus);
			InputStream inputStream;
			try {
				// getInputStream throws IOException for error statuses such as 404, so the error
				// stream is read instead to keep the server's error body.
				inputStream = conn.getInputStream();
			} catch (IOException ioe) {
				inputStream = conn.getErrorStream();
			}
			// getErrorStream may return null; then no entity is set and data stays empty.
			if (inputStream != null) {
				BasicHttpEntity httpEntity = new BasicHttpEntity();
				httpEntity.setContent(inputStream);
				// getContentLength is -1 when the reply gives no length.
				httpEntity.setContentLength(conn.getContentLength());
				httpEntity.setContentType(conn.getContentType());
				httpEntity.setContentEncoding(conn.getContentEncoding());
				response1.setEntity(httpEntity);
			}
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				// The status line appears under a null key and is skipped; for a header with
				// several values, only the first is kept.
				if (header.getKey() != null && header.getValue() != null && !header.getValue().isEmpty()) {
					response1.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
				}
			}

			HttpEntity resEntity = response1.getEntity();
			String body = "";
			if (resEntity != null) {
				body = EntityUtils.toString(resEntity);
			}

			Header[] headers = response1.getAllHeaders();
			response.headers = new HashMap<String,String>();
			for (Header h : headers) {
				response.headers.put(h.getName(), h.getValue());
			}
			response.statusCode = response1.getStatusLine().getStatusCode();
			response.statusMessage = response1.getStatusLine().getReasonPhrase();
			response.data = body;
			response.networkTimeMs = SystemClock.elapsedRealtime() - startTime;
			MoleLog.e("NetworkUtils", "[rsp]\n[StatusCode]" + response.statusCode + "\n" + body);

		} catch (Exception e) {
			e.printStackTrace();
			MoleLog.e("NetworkUtils", "[rsp]\n[Error]" + e.getMessage() + "\nurl :" + url + "\n" + e.toString());
			throw e;
		} finally {
			httpClient.getConnectionManager().shutdown();
			conn.disconnect();
		}

		return response;

	}

	/**
	 * Sets 25 second timeouts, turns caching off and enables reading the reply, and the caller
	 * still sets the verb and headers before any traffic.
	 */
	private static HttpURLConnection openConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(NETWORK_TIMEOUT);
		conn.setReadTimeout(NETWORK_TIMEOUT);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		return conn;
	}

	/**
	 * Cached agent, volatile so the unlocked first check sees a value fully published by another
	 * thread.
	 */
	private static volatile String sUserAgent;
	/**
	 * Double-checked, so once the cache is set it is returned without locking. From API 17 the
	 * WebSettings call works on any thread. Below that, a WebView is built, but only on the main
	 * thread. A background call on those versions, such as bindNetworkRequestParams from a task,
	 * gets DEFAULT_USER_AGENT without filling the cache, so a later main-thread call can still
	 * cache the WebView agent.
	 */
	public static String getUserAgent(Context context) {
		if(sUserAgent != null) {
			return sUserAgent;
		}
		synchronized (NetworkUtils.class) {
			if(sUserAgent != null) {
				return sUserAgent;
			}
			if(Build.VERSION.SDK_INT >= 17) {
				sUserAgent = WebSettings.getDefaultUserAgent(context);
				return sUserAgent;
			}
			//UI스레드에서만 userAgent 번들을 받아 사용할 수 있다.
			if(Looper.myLooper() == Looper.getMainLooper()) {
				try {
					sUserAgent = new WebView(context).getSettings().getUserAgentString();
					return sUserAgent;
				} catch (Exception e) {
					// A failure returns the fallback without caching it, so the next call tries
					// again.
					return DEFAULT_USER_AGENT;
				}
			}
			return DEFAULT_USER_AGENT;
		}
	}
}
