/*
 * Describes one HTTP call whose reply a subclass turns into a value of type T, and starts that
 * call on a background task. Callers fill the header and parameter maps with addHeaderParam and
 * addParam, then call execute with a listener. The task it creates adds Content-Type and
 * User-Agent through bindNetworkRequestParams, and NetworkUtils reads getUrl, getMethod, the
 * serialized parameters and the headers to send the call. Overriding getMethod, getContentType or
 * getCharset changes the verb and how parameters are written, and parseNetworkResponse runs only
 * for 2xx replies.
 */
package com.sollarex.sdks.lib.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.net.URLConnection;
import java.util.HashMap;

import org.apache.http.HttpRequest;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MoleRequest<T> {
	private HashMap<String,String> mHeaders = new HashMap<String,String>();
	private HashMap<String,String> mParams = new HashMap<String,String>();
	private String mUrl;
	private String mChannel;
	private String mSlot;
	private String mSection;

	private TGNetworkAsync<T> mAsync;
	protected Context mCtx;

	public MoleRequest(Context mCtx, String url, String channel, String slot, String section) {
		this.mCtx = mCtx;
		this.mUrl = url;
		this.mChannel = channel;
		this.mSlot = slot;
		this.mSection = section;
	}

	public String getUrl() {
		return this.mUrl + "/amoareq";
	}

	public HttpMethod getMethod() {
		return HttpMethod.GET;
	}
	
	public Context getContext() {
		return this.mCtx;
	}

	public final HashMap<String, String> getHeader() {
		return this.mHeaders;
	}

	public HashMap<String, String> getParams() {
		return mParams;
	}
	
	/**
	 * Runs on the task's background thread before sending, and put overwrites any Content-Type or
	 * User-Agent added earlier through addHeaderParam.
	 */
	protected void bindNetworkRequestParams() {
		this.mHeaders.put("Content-Type", this.getContentType());
		this.mHeaders.put("User-Agent", NetworkUtils.getUserAgent(getContext()));
	}

	/**
	 * A call that is still pending or running is cancelled before a new task replaces it, so one
	 * request object has at most one live task.
	 */
	public final void execute(TGNetworkAsync.OnRequestListener<T> onReqListener) {
		if(mAsync != null && mAsync.getStatus() != AsyncTask.Status.FINISHED) {
			cancel();
			mAsync=null;
		}
		
		mAsync = new TGNetworkAsync<T>(this);
		mAsync.setOnRequestListener(onReqListener);
		// From API 11, plain execute runs tasks one at a time on a shared serial queue, so the
		// thread pool executor lets requests run in parallel.
		if (Build.VERSION.SDK_INT >= 11) {
			mAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mAsync.execute();
		}
	}
	
	public void cancel() {
		if(mAsync != null) {
			mAsync.cancel(true);
		}
	}
	
	/**
	 * Also true before the first execute, because a null task counts as cancelled.
	 */
	public boolean isCanceled() {
		return(mAsync == null || mAsync.isCancelled());
	}

	/**
	 * Gives a JSON object when the content type is exactly application/json, and otherwise a
	 * percent-encoded key=value string.
	 */
	public String getParmsToString() {
		if("application/json".equals(this.getContentType()) == true) {
			return this.getJsonParams();
		}
		return this.toParamsString(true);
	}

	public String getParamsToLogString() {
		if("application/json".equals(this.getContentType()) == true) {
			return this.getJsonParams();
		}
		return this.toParamsString(false);
	}

	public String getHeaderToLogString() {
		return this.getHeader().toString();
	}

	public void bindHeaderParams(HttpRequest httpRequest) {
		for(String paramName : this.getHeader().keySet()) {
			String value = this.getHeader().get(paramName);
			try {
				httpRequest.addHeader(paramName, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	public void bindHeaderParams(URLConnection httpRequest) {
		for(String paramName : this.getHeader().keySet()) {
			String value = this.getHeader().get(paramName);
			try {
				httpRequest.addRequestProperty(paramName, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	protected String getJsonParams() {
		JSONObject jsonObject = new JSONObject();

		for(String paramName : this.getParams().keySet()) {
			String value = this.getParams().get(paramName);
			try {
				jsonObject.put(paramName, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonObject.toString();
	}

	/**
	 * Joins key=value pairs with &. For example, param q with value "a b" gives q=a%20b when
	 * encoding. HashMap iteration fixes no pair order, and an empty map gives an empty string.
	 */
	protected String toParamsString(boolean urlencoding) {
		String paramString = "";

		for(String paramName : this.getParams().keySet()) {
			String value = this.getParams().get(paramName);

			if(TextUtils.isEmpty(paramString) == false) {
				paramString += "&";
			}

			if(urlencoding) {
				paramString += Uri.encode(paramName, this.getCharset()) + "=" + Uri.encode(value, this.getCharset());
			} else {
				paramString += paramName + "=" + value;
			}
		}
		return paramString;
	}

	public void addHeaderParam(String key, String value) {
		if(TextUtils.isEmpty(value)) return;
		this.mHeaders.put(key, value);
	}
	
	/**
	 * Null or empty values are dropped rather than sent empty, and a repeated key replaces its
	 * earlier value.
	 */
	public void addParam(String key, String value) {
		if(TextUtils.isEmpty(value)) return;
		this.mParams.put(key, value);
	}

	protected abstract T parseNetworkResponse(MoleResult networkResult);

	public String getCharset() {
		return "UTF-8";
	}

	public String getContentType() {
		return "text/plain";
	}
}
