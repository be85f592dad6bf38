package com.dalleria.crypto;

public class KSNetException extends Exception {
	public KSNetException(String message) {
		super(message);
	}
}
