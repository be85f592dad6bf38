/*
 * Shared constants for the FIDO library: OS and certificate type codes, process type numbers
 * grouped by tens (public 10 to 13, individual 20 to 23, compatible 30 and 40), transaction and
 * sign type flags, site keys, the server success code and activity result codes.
 */
package com.fennetra.fidolib;

public interface Const {
	String OS_ANDROID = "1";
	String OS_IOS = "2";
	String OS_ETC = "9";
	String CERT_TYPE_SELF = "S";
	String CERT_TYPE_COMPATIBLE = "C";
	String CERT_TYPE_CROSS = "D";

	int TYPE_PROCESS_PUB_REG = 10;
	int TYPE_PROCESS_PUB_AUTH = 11;
	int TYPE_PROCESS_PUB_SIGN = 12;
	int TYPE_PROCESS_PUB_DEREG = 13;

	int TYPE_PROCESS_COMPATIBLE = 30;
	int TYPE_PROCESS_COMPATIBLE_PRI = 40;

	int TYPE_PROCESS_INDV_REG = 20;
	int TYPE_PROCESS_INDV_AUTH = 21;
	int TYPE_PROCESS_INDV_SIGN = 22;
	int TYPE_PROCESS_INDV_DEREG = 23;

	String TRAN_TYPE_AUTH = "0";
	String TRAN_TYPE_SIGN = "1";
	
	String SIGN_TYPE_GENERAL = "0";
	String SIGN_TYPE_SIMPLE = "1";

	String SITE_CODE_A = "SITE_CODE_A";
	String SITE_CODE_B = "SITE_CODE_B";
	

	String SERVER_SUCCESS = "0000";

	int ACTIVITY_RESULT_FAIL = -1; // app error
	int ACTIVITY_RESULT_OK = 0; // success
	int ACTIVITY_RESULT_BACK = -2; // back btn
}
