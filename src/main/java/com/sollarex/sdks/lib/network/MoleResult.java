/*
 * Outcome of one request: the parsed value, an error kind that starts as NONE, its message, and
 * the raw reply, which is created empty so it is never initially null.
 */
package com.sollarex.sdks.lib.network;

import com.sollarex.sdks.common.NetworkError;

public class MoleResult<T> {
	
	public T data;

	public NetworkError error = NetworkError.NONE;
	public String errorMessage;
	public MoleResponse response;
	
	public MoleResult() {
		this.response = new MoleResponse();
	}

	public boolean isOK() {
		return(this.error == NetworkError.NONE);
	}

	public void exception(Exception e) {
		this.setError(e.getMessage(), NetworkError.NETWORK_EXCEPTION);
	}

	public void setError(String message, NetworkError error) {
		this.error = error;
		this.errorMessage = message;
	}

	public T getResultData() {
		return data;
	}

}
