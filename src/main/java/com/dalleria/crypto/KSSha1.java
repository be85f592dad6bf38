package com.dalleria.crypto;

public class KSSha1 {
	public static String decodeString(String s) { return s; }
}
