/*
 * Keeps a single shared Apache HttpClient with 10-minute connect and read timeouts and a
 * thread-safe connection manager. Both factory methods build it on first use and return the same
 * object afterwards. Three interceptors attached to it share the sessionId of one HTTPClients
 * instance. SessionKeeper captures a session header from each response, and SessionAdder replays
 * it on later requests. DataAdder stamps values from ServerConfig on every request, reading them
 * at send time; getClient also clears the stored session on every call, getDefaultClient does not.
 */
package kbli.mobile.common.plugin.pki;

import app.cert.handler.BackPressExitHelper;
import app.cert.handler.PrefsHelper;
import app.cert.handler.ServerConfig;

import com.softforum.xecure.XApplication;
import com.softforum.xecure.transkey.TransKeyUtil;

import java.io.IOException;

import kbli.mobile.common.plugin.Encrypt.SeedKey;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HTTPClients {
	private String sessionId;
	private static DefaultHttpClient client = null;
	private static HTTPClients instance = null;
	
	private HTTPClients() {}
	
	/**
	 * On the first call the throwaway client only supplies its params and scheme registry; the
	 * client actually returned is the second one, whose ThreadSafeClientConnManager lets several
	 * threads send through it at once.
	 */
	public static DefaultHttpClient getClient() {
		if(client == null){
			client = new DefaultHttpClient();
			instance = new HTTPClients();
			instance.resetSession();
			
	        ClientConnectionManager mgr = client.getConnectionManager();	
	        HttpParams params = client.getParams();
	        
	        
	        // 600000 ms is 10 minutes, the same as ServerConnector.DEFAULT_TIMEOUT.
	        HttpConnectionParams.setConnectionTimeout(params, 600000);
	        HttpConnectionParams.setSoTimeout(params, 600000);
	        
	        client = new DefaultHttpClient( new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		        		        
	        // The interceptors are inner classes of instance, so they all read and write that one
	        // object's sessionId.
	        client.addResponseInterceptor(instance.new SessionKeeper());			      
	        client.addRequestInterceptor(instance.new SessionAdder());
	        client.addRequestInterceptor(instance.new DataAdder()); 
	        
		}else{
			// Later calls keep the client and its pooled connections but clear the session to "",
			// so the next request carries an empty session value until a response supplies a new
			// one.
			instance.resetSession();
		}
		
		return client;
	}
	
	/**
	 * Same construction as getClient but without resetSession; because both share the static
	 * client, whichever runs first builds it, and if this one does, sessionId stays null so
	 * SessionAdder adds nothing until a response sets it.
	 */
	public static DefaultHttpClient getDefaultClient(){
		if(client == null){
			client = new DefaultHttpClient();
			instance = new HTTPClients();
			
	        ClientConnectionManager mgr = client.getConnectionManager();	
	        HttpParams params = client.getParams();
	        
	        
	        HttpConnectionParams.setConnectionTimeout(params, 600000);
	        HttpConnectionParams.setSoTimeout(params, 600000);
	        
	        client = new DefaultHttpClient( new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		        		        
	        client.addResponseInterceptor(instance.new SessionKeeper());			      
	        client.addRequestInterceptor(instance.new SessionAdder());
	        client.addRequestInterceptor(instance.new DataAdder());
		}
		
		return client;
	}
	
	private class SessionKeeper implements HttpResponseInterceptor {
		public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
	        Header[] headers = response.getHeaders(SeedKey.xorString(""));
	        
	        // Every matching header overwrites sessionId, so with several the last one wins; the
	        // full header value is stored, not just the matched part.
	        for (int i = 0; i < headers.length; i++) {	        	
	        	if (headers[i].getValue().contains(BackPressExitHelper.xorDecode(""))) {	        		
	        		sessionId = headers[i].getValue();
	        		XApplication.log(SeedKey.xorString(""), BackPressExitHelper.xorDecode(""), SeedKey.xorString(""));
	        	}
	        }
		}
	}
	
	private class SessionAdder implements HttpRequestInterceptor {
		public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {

	        // Null means no session yet; the "" set by resetSession is not null, so after a reset
	        // the header is still sent, with an empty value.
	        if (sessionId != null) {	        	
	            request.setHeader(TransKeyUtil.iiIIIIIIIi(""), sessionId);
	        }
		}
	}
	
	public void resetSession() {
		this.sessionId = "";
	}
	
	/**
	 * Registered after SessionAdder, so it runs second on each request; ServerConfig fields are
	 * read per request, so changes to them take effect without rebuilding the client.
	 */
	private class DataAdder implements HttpRequestInterceptor {
		public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {			
	        request.setHeader(decodeString(""), ServerConfig.sessionId);
			request.setHeader(PrefsHelper.decodeString(""), ServerConfig.token);
			request.setHeader(decodeString(""), PrefsHelper.decodeString(""));
		}
	}
	
	/**
	 * Decodes from the last character backwards, alternating XOR 0x31 and 0x65.
	 */
	public static String decodeString(String str){
		char[] buf = new char[str.length()];
		for(int idx = str.length()-1; idx >= 0; idx--){
			buf[idx] = (char) (str.charAt(idx) ^ 0x31); idx--;
			if(idx < 0) break;
			buf[idx] = (char) (str.charAt(idx) ^ 0x65);
		}
		return new String(buf);
	}

	public static String decode(String str) { return str; }
}
