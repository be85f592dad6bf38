/*
 * Parses a delimited certificate description into six fields, or takes the fields directly, and
 * exposes them read-only. The string constructor splits the input into entries and splits each
 * entry into a key and a value. It then assigns the value to whichever field that key names.
 * Unrecognised keys are ignored, and fields never mentioned keep their Java defaults (0, null,
 * false). toString joins the fields back with separators, and a static XOR routine turns encoded
 * literals into text.
 */
package kbli.mobile.common.plugin.pki;

import de.appplant.cordova.plugin.notification.Options;

public class CertificateInfo {
	private int version;
	private String subject;
	private String issuer;
	private String serialNumber; 
	private String expiryDate;
	private boolean valid;
	
	public CertificateInfo(String certInfo) {
		// Each entry is expected as key, separator, value; idx stays 0, so index 0 is always the
		// key and index 1 the value.
		String[] token = certInfo.split(HTTPClients.decodeString(""));
		int idx = 0;
		for (int i = 0; i < token.length; i++) {
			String[] tokenValue = token[i].split(Options.iiIIIIIIIi(""));
			if(tokenValue[idx].equals(HTTPClients.decodeString(""))) {
				version =  Integer.parseInt(tokenValue[1]);
			}else if(tokenValue[idx].equals(Options.iiIIIIIIIi(""))){
				// Only this branch catches a missing value: such an entry leaves subject null and
				// prints the stack trace, while the same case for any other key throws
				// ArrayIndexOutOfBoundsException out of the constructor.
				try {
					subject = tokenValue[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(tokenValue[idx].equals(HTTPClients.decodeString(""))) {
				issuer = tokenValue[1];
			}else if(tokenValue[idx].equals(Options.iiIIIIIIIi(""))) {
				serialNumber = tokenValue[1];
			}else if(tokenValue[idx].equals(HTTPClients.decodeString(""))) {
				expiryDate = tokenValue[1];
			}else if(tokenValue[idx].equals(Options.iiIIIIIIIi(""))) {
				// The value must parse as an integer or NumberFormatException escapes; 0 means
				// valid, so "0" gives true while "1" or "-5" give false.
				if(Integer.parseInt(tokenValue[1]) == 0) {
					valid = true;
				}else {
					valid = false;
				}
			}
		}
	}
	
	public CertificateInfo(int version, String subject, String issuer, String serialNumber, String expiryDate, boolean valid) {
		this.version = version;
		this.subject = subject;
		this.issuer = issuer;
		this.serialNumber = serialNumber;
		this.expiryDate = expiryDate;	
		this.valid = valid;
	}

	public int getVersion() {
		return version;
	}

	public String getSubject() {
		return subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
	
	public String getExpiryDate() {
		return expiryDate;
	}

	public boolean isValid() {
		return valid;
	}
	
	@Override
	public String toString() {
		return this.version+ HTTPClients.decodeString("") + this.subject+ Options.iiIIIIIIIi("") + this.issuer +
				HTTPClients.decodeString("") + this.expiryDate + Options.iiIIIIIIIi("") + this.valid;
	}
	public static String decodeString(String str){
		char[] buf = new char[str.length()];
		// Walks from the last character backwards, XORing it with 0x02 and the one before with
		// 0x7a, alternating; for a length-3 input indices 2 and 0 use 0x02 and index 1 uses 0x7a,
		// so the pairing depends on whether the length is odd or even.
		for(int idx = str.length()-1; idx >= 0; idx--){
			buf[idx] = (char) (str.charAt(idx) ^ 0x02); idx--;
			if(idx < 0) break;
			buf[idx] = (char) (str.charAt(idx) ^ 0x7a);
		}
		return new String(buf);
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String str) { return str; }
}
