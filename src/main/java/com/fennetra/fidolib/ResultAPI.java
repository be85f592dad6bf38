/*
 * Callbacks through which the library reports its results. They cover the device ID with its
 * certificate list and transaction number, and the replies to registration, NIDCN list,
 * authentication, deregistration and public or private authentication. The others carry a
 * fingerprint registration request and errors.
 */
package com.fennetra.fidolib;

public interface ResultAPI {
	public void getDeviceID(String deviceID, String[] certList, String transactionNumber);
	public void getFIDO_Reg_Reply(String resultCode, String resultMsg);
	public void getFIDO_NIDCN_ListReply(String resultCode, String[] certList);
	public void getFIDO_Auth_Reply(String resultCode, String resultMsg);
	public void getFIDO_Dereg_Reply(String resultCode, String resultMsg);
	public void getFIDO_Public_Auth_Reply(String resultCode, String resultMsg);
	public void getFIDO_Private_Auth_Reply(String resultCode, String resultMsg);
	public void requestFingerprintReg();
	public void returnErrorResult(String errorCode, String errorMsg, String innerCode); // 에러코드, 에러메세지, 에러이름

}
