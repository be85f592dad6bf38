/*
 * Holds one reply's status, reason phrase, body, headers and elapsed milliseconds.
 */
package com.sollarex.sdks.lib.network;

import java.util.HashMap;

public class MoleResponse {
	public int statusCode;
	public String statusMessage = "";
	public String data = "";
	public HashMap<String, String> headers;
	public long networkTimeMs;
}
