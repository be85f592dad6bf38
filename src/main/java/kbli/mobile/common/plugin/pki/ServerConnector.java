/*
 * Sends a string body by HTTP POST and returns the whole response as text. It picks one of the two
 * shared HTTPClients entry points by URL and sets content headers plus the ServerConfig session
 * and token. It then reads the reply character by character in a fixed charset. Any failure is
 * reported as a ProtocolException, and NetServerConnector builds its parsing on post().
 */
package kbli.mobile.common.plugin.pki;

import app.cert.handler.PrefsHelper;
import app.cert.handler.ServerConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import kbli.mobile.common.plugin.Encrypt.SeedKey;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ServerConnector {
	public int timeout = 0;
	private String url;
	private String body;

	/**
	 * 10 * 1000 * 60 = 600000 ms, ten minutes.
	 */
	public static final int DEFAULT_TIMEOUT = 10 * 1000 * 60; //타임아웃시간 시간설정

	//생성자
	public ServerConnector(String u, int t) throws MalformedURLException {
		this.body = "";
		this.url = u;
		this.timeout = t;
	}

	public ServerConnector(String u) throws MalformedURLException {
		this(u, DEFAULT_TIMEOUT);
	}

	/**
	 * Call before post(); otherwise the empty body set by the constructor is sent.
	 */
	public void setBody(String b) {
		this.body = b;
	}

	//HTTP 통신 Post방식
	public String post() throws ProtocolException {
		HttpResponse res = null;
		try {
			DefaultHttpClient httpclient = null;
			
			// URLs containing the marker go through getClient, which clears the stored session
			// before this request; others keep the current session through getDefaultClient.
			if (url.contains(SeedKey.xorString("")))
				httpclient = HTTPClients.getClient();
			else
				httpclient = HTTPClients.getDefaultClient();


			HttpPost post = new HttpPost(url);  // url 설정
			post.setHeader(PrefsHelper.decodeString(""), SeedKey.xorString(""));
			post.setHeader(PrefsHelper.decodeString(""), ServerConfig.sessionId);
			post.setHeader(SeedKey.xorString(""), ServerConfig.token);
			post.setHeader(PrefsHelper.decodeString(""), SeedKey.xorString(""));

			// The body is encoded in the named charset rather than the platform default.
			post.setEntity(new StringEntity(this.body, PrefsHelper.decodeString("")));

			res = httpclient.execute(post);

			InputStream in = res.getEntity().getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(in, SeedKey.xorString("")));	 // 받을 char set 설정

			int nextByte = 0;
			StringBuilder stringBuilder = new StringBuilder();

			// Reads until -1 (end of stream), so the entire response is held in memory before
			// returning.
			while ((nextByte = reader.read()) != -1) {
				stringBuilder.append((char) nextByte);
			}

			String str = stringBuilder.toString();
			reader.close();

			return str;
		} catch (Exception e) {
			// Every exception becomes a ProtocolException carrying only the original's toString,
			// so its stack trace and cause are not kept.
			throw new ProtocolException(e.toString());
		}
	}
}
