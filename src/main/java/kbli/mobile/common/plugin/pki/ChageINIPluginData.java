/*
 * Holds one static XOR routine that decodes a string from its last character backwards,
 * alternating 0x7b and 0x79.
 */
package kbli.mobile.common.plugin.pki;

public class ChageINIPluginData {
	public static String decodeString(String str){
		char[] buf = new char[str.length()];
		for(int idx = str.length()-1; idx >= 0; idx--){
			buf[idx] = (char) (str.charAt(idx) ^ 0x7b); idx--;
			if(idx < 0) break;
			buf[idx] = (char) (str.charAt(idx) ^ 0x79);
		}
		return new String(buf);
	}

	public static String decode(String str) { return str; }
}
