/*
 * Holds the outcome of one server call: the raw HttpResponse, a content type, a message with a
 * failure flag, and the body split into lines. setMessage is the only place failed changes, and it
 * can set it but never clear it, so once a message marks failure the result stays failed.
 */
package kbli.mobile.common.plugin.pki;

import java.util.ArrayList;

import org.apache.cordova.camera.FileHelper;
import org.apache.http.HttpResponse;

//문자를 받아서 선분을 나누어서 arrayList에 저장 - 결과값
public class NetResult {
	private HttpResponse response;

	private boolean failed = false;
	private String message = "";
	private ArrayList<String> lines = new ArrayList<String>();
	
	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	private String contentType;

	public void setMessage(String msg) {
		this.message = msg;
		// An empty message, or one equal to the decoded marker ignoring case, sets failed; a null
		// msg throws NullPointerException.
		if (msg.equalsIgnoreCase("") || message.equalsIgnoreCase(CertificateInfo.decodeString(""))) {
			this.failed = true;
		}
	}

	public void addLine(String line) {
		this.lines.add(line);
	}

	public int getLineCount() {
		return lines.size();
	}

	public boolean isFailed() {
		return failed;
	}

	public String getMessage() {
		return message;
	}

	public int getListSize() {
		// lines is assigned only at declaration, so this always matches getLineCount.
		if (lines != null) {
			return this.lines.size();
		}
		return -1;
	}
	
	public String getLine(int idx) {
		return (String) lines.get(idx);
	}
	
	public String joinLines() {
		int size = getLineCount();
		// No lines gives null rather than an empty string; otherwise one separator goes between
		// each pair, so lines a, b, c give a, separator, b, separator, c.
		if (size == 0) {
			return null;
		}
		String content = getLine(0);
		for (int idx = 1; idx < size; idx++) {
			content = content + FileHelper.iiIIIIIIIi("") + getLine(idx);
		}

		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
