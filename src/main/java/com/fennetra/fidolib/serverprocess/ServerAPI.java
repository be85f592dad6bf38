/*
 * Runs the app's request/response exchange with a remote server. sendServer builds a JSON body of
 * "BAPP." fields, chosen by a service code and read from the static Data store, and posts it to
 * Data.SITE_INFO plus "/<code>.fido". onResponse parses the reply, checks its result code and
 * copies "RES." fields back into Data. It then picks a branch by the ".fido" path in the reply URL
 * and by the SDK's API version, and either hands off to the link app with a numeric step code or
 * reports to the ResultAPI listener. Steps share state only through Data's static fields, so a
 * later sendServer call sends back what an earlier reply stored. Most errors go to
 * returnErrorResult with a message and a code.
 */
package com.fennetra.fidolib.serverprocess;

import android.content.Context;

import com.fennetra.fidolib.Const;
import com.fennetra.fidolib.Data;
import com.fennetra.fidolib.FIDOSdk;
import com.fennetra.fidolib.ResultAPI;
import com.fennetra.fidolib.linkappprocess.LinkAppAPI;
import com.fennetra.fidolib.network.KFTCHttpNetworkTool;
import com.fennetra.fidolib.utils.SLog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the Const constants interface and OkHttp's Callback, so one instance can send a
 * request and also receive its reply.
 */
public class ServerAPI implements Const, Callback {
	/**
	 * Used only to reach the FIDOSdk singleton for the API version and the link app.
	 */
	private Context mContext = null;
	/**
	 * Receives every result and error; several paths test it for null before use.
	 */
	private ResultAPI mCallback = null;

	public ServerAPI(Context context, ResultAPI callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Called on a transport failure, before any reply exists; nothing in Data changes, and the
	 * server address is added to the message.
	 */
	@Override
	public void onFailure(Call call, IOException e) {
		if (mCallback != null) {
			mCallback.returnErrorResult("서버 요청 실패\n[" + Data.SITE_INFO + "] : " + e.getMessage(), Data.ETC_ERROR_CODE, null);
		}
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// The request URL is kept because the handler below is chosen by a substring match on it,
		// not by any field in the reply.
		String url = response.request().url().toString();
		// The body can be read as a string only once, so the text is held here and reused for
		// logging and parsing.
		String responseData = response.body().string();
		String substringData;
		JSONObject responseJsonObj;

		// If the body starts with an HTTP status line before the JSON, everything before the first
		// '{' is dropped; for example "HTTP/1.1 200 OK\r\n\r\n{\"RES.RESCODE\":\"0000\"}" becomes
		// "{\"RES.RESCODE\":\"0000\"}".
		if(responseData.contains("HTTP/") && responseData.contains("{")) {
			substringData = responseData.substring(responseData.indexOf("{"));
			responseData = substringData;
		}

		SLog.LogD("서버 응답 데이터 : " + responseData);
		SLog.LogD("서버 응답 주소 : " + url);

		try {
			// On a parse failure the raw body goes into the error message and no Data field is
			// touched.
			responseJsonObj = new JSONObject(responseData);
		} catch(JSONException e) {
			if (mCallback != null) {
				mCallback.returnErrorResult("잘못된 서버 데이터 [" + responseData + "]", Data.ETC_ERROR_CODE, null);
			}
			return;
		}

		// The outer catch takes any exception not handled inside, including a missing
		// "RES.RESCODE" key or a number parse failure in checkAppVersion, and reports it as
		// ETC_ERROR_CODE.
		try {
			//result code receive
			Data.RESCODE = responseJsonObj.getString("RES.RESCODE");
			// With INTERNAL_TEST off, any code other than "0000" ends handling and is passed
			// through as the error code; with it on, dispatch goes ahead whatever the code.
			if(Data.INTERNAL_TEST==false) {
				if (Data.RESCODE.equals("0000") == false) {
					if (mCallback != null) {
						mCallback.returnErrorResult("서버 응답 에러[" + url + "]", Data.RESCODE, null);
					}
					return;
				}
			}

			// Registration request reply. The v1 path stores the FIDO message, the minimum app
			// version, the transaction number and the TLS cert, then goes to link app step 103.
			// Other API versions take the else branch and use step 2103.
			if(url.contains("200101.fido")) {
				if(FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
					SLog.LogD("등록 flow 10");
					try {
						Data.RES_FIDO_MSG = responseJsonObj.getString("RES.FIDO_REGREQ");
						Data.RES_APP_VERSION = responseJsonObj.getString("RES.APP_VERSION");
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
						Data.RES_FIDO_TLS_CERT = responseJsonObj.getString("RES.FIDO_TLS_CERT");
					} catch (JSONException e) {
						SLog.LogD("JSONException : " + e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					// Lengths must equal the fixed constants in Data. A mismatch is reported as a
					// "parameter error" carrying the server result code, not ETC_ERROR_CODE.
					if (Data.RES_APP_VERSION.length() != Data.RES_APP_VERSION_LEN || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN || Data.RESCODE.length() != Data.RESCODE_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("등록 flow 11");
					// checkAppVersion reports its own failure, so a false result simply ends
					// handling here.
					if (checkAppVersion()) {
						SLog.LogD("인증 flow 11");
						FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(103);
					}
				} else {
					//APP TRANSACTION ID 가져오기
					SLog.LogD("2.0 등록 flow 10");
					try {
						// The non-v1 registration keeps the BIOTRXCODE value in RES_KEY_TRID
						// together with the site code and transaction number.
						Data.RES_KEY_TRID = responseJsonObj.getString("RES.BIOTRXCODE");
						Data.RES_SITE_CODE = responseJsonObj.getString("RES.SITE_CODE");
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD("JSONException : " + e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					if (Data.RESCODE.length() != Data.RESCODE_LEN || Data.RES_KEY_TRID == null || Data.RES_SITE_CODE.length() != Data.RES_SITE_CODE_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("2.0 등록 flow 11");
					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(2103);
				}
			}else if(url.contains("200102.fido")) {
				if(FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
					SLog.LogD("등록 flow 19");
					//전달 받은 트랜잭션 넘버 확인
					try {
						Data.RES_ENC_NIDCN = responseJsonObj.getString("RES.RES_ENC_NIDCN");
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}

					if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN || Data.RESCODE.length() != Data.RESCODE_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("등록 flow 20");
					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(105);
				} else {
					try {
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					if (Data.RESCODE.length() != Data.RESCODE_LEN || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}
					mCallback.getFIDO_Reg_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
				}
			} else if (url.contains("200201.fido")) {
				if(FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
					SLog.LogD("인증 flow 10");
					//APP TRANSACTION ID 가져오기
					try {
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
						Data.RES_APP_VERSION = responseJsonObj.getString("RES.APP_VERSION");
						Data.RES_OTP_CHALLENGE = responseJsonObj.getString("RES.OTP_CHALLENGE");
						Data.RES_FIDO_MSG = responseJsonObj.getString("RES.FIDO_AUTHREQ");
						Data.RES_SITE_CODE = responseJsonObj.getString("RES.SITE_CODE");
						Data.RES_SVC_CODE = responseJsonObj.getString("RES.SVC_CODE");
						Data.RES_FIDO_TLS_CERT = responseJsonObj.getString("RES.FIDO_TLS_CERT");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					if (Data.RES_APP_VERSION.length() != Data.RES_APP_VERSION_LEN || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
							Data.RESCODE.length() != Data.RESCODE_LEN || Data.RES_OTP_CHALLENGE.length() != Data.RES_OTP_CHALLENGE_LEN ||
							Data.RES_SITE_CODE.length() != Data.RES_SITE_CODE_LEN || Data.RES_SVC_CODE.length() != Data.RES_SVC_CODE_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("인증 flow 11");
					if (checkAppVersion()) {
						SLog.LogD("인증 flow 11");
						FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(115);
					}
				} else {
					//APP TRANSACTION ID 가져오기
					SLog.LogD("2.0 인증 flow 10");
					try {
						// The non-v1 authentication keeps the BIOTRXCODE value and transaction
						// number, then goes to step 2115.
						Data.RES_KEY_TRID = responseJsonObj.getString("RES.BIOTRXCODE");
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					if (Data.RES_KEY_TRID == null || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
							Data.RESCODE.length() != Data.RESCODE_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("2.0 인증 flow 11");
					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(2115);
				}
			}else if(url.contains("200202.fido")) {
				if(FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
					SLog.LogD("인증 flow 21");
					// 트랜젝션 아이디 확인
					try {
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}
					SLog.LogD("인증 flow 22");

					mCallback.getFIDO_Auth_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
				} else {
					SLog.LogD("인증 flow 16");
					try {
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}

					if (Data.RESCODE.length() != Data.RESCODE_LEN || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("인증 flow 17");
					mCallback.getFIDO_Auth_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
				}
			}else if(url.contains("200401.fido")) {
				if(FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
					//APP TRANSACTION ID 가져오기
					SLog.LogD("해지 flow 10");
					try {
						Data.RES_FIDO_MSG = responseJsonObj.getString("RES.FIDO_DEREGREQ");
						Data.RES_SVC_CODE = responseJsonObj.getString("RES.SVC_CODE");
						Data.RES_REGORG_CODE = responseJsonObj.getString("RES.REGORG_CODE");
						Data.RES_FIDO_TLS_CERT = responseJsonObj.getString("RES.FIDO_TLS_CERT");
					}catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}
					if (Data.RES_SVC_CODE.length() != Data.RES_SVC_CODE_LEN || Data.RES_REGORG_CODE.length() != Data.RES_REGORG_CODE_LEN || Data.RESCODE.length() != Data.RESCODE_LEN){
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("해지 flow 11");
					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(121);
				} else {
					SLog.LogD("2.0 해지 flow 10");
					//APP TRANSACTION ID 가져오기
					try {
						Data.RES_KEY_TRID = responseJsonObj.getString("RES.BIOTRXCODE");
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}

					if (Data.RESCODE.length() != Data.RESCODE_LEN || Data.RES_KEY_TRID == null || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					SLog.LogD("2.0 해지 flow 11");
					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(2121);
				}
			}else if(url.contains("300402.fido")) {
				//전달 받은 트랜잭션 넘버 확인
				try {
					Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
				} catch (JSONException e) {
					SLog.LogD(e.getMessage());
					mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
					return;
				}

				if (Data.RESCODE.length() != Data.RESCODE_LEN || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
					mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
					return;
				}

				mCallback.getFIDO_Dereg_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
			}else if(url.contains("200203.fido") || url.contains("200254.fido")) {
				try {
					Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");

					// With INTERNAL_TEST set, RES_NIDCNS gets a fixed text and the server field is
					// not read; getValidNidcnList ignores RES_NIDCNS in that mode anyway.
					if(Data.INTERNAL_TEST==true)
						Data.RES_NIDCNS = "0000011122233|00000000|P, 1111122233344|55555555|l";
					else
						Data.RES_NIDCNS = responseJsonObj.getString("RES.NIDCNS");
				} catch (JSONException e) {
					SLog.LogD(e.getMessage());
					mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
					return;
				}

				if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
					mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
					return;
				}

				// The listener receives only the local entries that match the server list, which
				// may be an empty array.
				String[] retValue = getValidNidcnList();
				mCallback.getFIDO_NIDCN_ListReply(Data.RES_TRANSACTION_NUMBER, retValue);
			}else if(url.contains("200204.fido")) {
				if(FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
					try {
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
						Data.RES_OTP_CHALLENGE = responseJsonObj.getString("RES.OTP_CHALLENGE");
						Data.RES_FIDO_MSG = responseJsonObj.getString("RES.FIDO_AUTHREQ");
						Data.RES_FIDO_TLS_CERT = responseJsonObj.getString("RES.FIDO_TLS_CERT");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}

					if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN || Data.RES_OTP_CHALLENGE.length() != Data.RES_OTP_CHALLENGE_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(311);
				} else {
					//APP TRANSACTION ID 가져오기
					try {
						Data.RES_KEY_TRID = responseJsonObj.getString("RES.BIOTRXCODE");
						Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					} catch (JSONException e) {
						SLog.LogD(e.getMessage());
						mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
						return;
					}

					if (Data.RES_KEY_TRID == null || Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
						mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
						return;
					}

					FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(2311);
				}
			}else if(url.contains("200205.fido")) {
				try {
					Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
				} catch (JSONException e) {
					SLog.LogD(e.getMessage());
					mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
					return;
				}
				if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
					mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
					return;
				}

				mCallback.getFIDO_Public_Auth_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
			}else if(url.contains("200255.fido")) {
				try {
					Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
					Data.RES_OTP_CHALLENGE = responseJsonObj.getString("RES.OTP_CHALLENGE");
					Data.RES_FIDO_MSG = responseJsonObj.getString("RES.FIDO_AUTHREQ");
				} catch (JSONException e) {
					SLog.LogD(e.getMessage());
					mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
					return;
				}
				if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN || Data.RES_OTP_CHALLENGE.length() != Data.RES_OTP_CHALLENGE_LEN) {
					mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
					return;
				}

				FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(321);
			}else if(url.contains("200257.fido")) {
				try {
					Data.RES_TRANSACTION_NUMBER = responseJsonObj.getString("RES.TRANSACTION_NUMBER");
				} catch (JSONException e) {
					SLog.LogD(e.getMessage());
					mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
					return;
				}
				if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN) {
					mCallback.returnErrorResult("parameter error : ", Data.RESCODE, null);
					return;
				}

				mCallback.getFIDO_Private_Auth_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
			}
		}catch(Exception e){
			if(mCallback!=null) {
				SLog.LogD(e.getMessage());
				mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
			}
		}
	}

	/**
	 * Builds and posts the request for one service code. Three common fields come first, then the
	 * fields for that code, which are taken from values that earlier replies or other code stored
	 * in Data. The request is handed to the network tool with this object as the callback, so the
	 * reply arrives in onResponse or onFailure.
	 */
	public void sendServer(Context context, String service_code){
		JSONObject jsonOriginKeyObject = new JSONObject();
		try {
			SLog.LogD("sendServer ["+service_code+"]");
			jsonOriginKeyObject.put("BAPP.DEVICE_ID", Data.DEVICE_ID);
			// The OS type is always sent as the literal "1".
			jsonOriginKeyObject.put("BAPP.OS_TYPE", "1");
			jsonOriginKeyObject.put("BAPP.AUTH_CODE", Data.AUTH_CODE);
			//서비스 코드 별 구분하여 리퀘스트 subject 변경에 따른 처리

			switch(service_code){
				case "200101":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //transaction number
					jsonOriginKeyObject.put("BAPP.USER_CERT", Data.USER_CERT);
					break;

				// Sends the public key, FIDO message, transaction number, result code and user
				// certificate, all filled by earlier steps.
				case "200102":
					jsonOriginKeyObject.put("BAPP.DATA_KEY_PUBKEY", Data.PUBKEY); //unique pubkey
					jsonOriginKeyObject.put("BAPP.DATA_KEY_FIDO", Data.RES_FIDO_MSG);
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //app transactionnumber
					jsonOriginKeyObject.put("BAPP.DATA_KEY_RET_CODE", Data.RET_CODE); //resultcode
					jsonOriginKeyObject.put("BAPP.DATA_KEY_USER_CERT", Data.USER_CERT);

					break;

				case "200201":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //transaction number
					// CERT_TYPE is "S" here and "C" for 200204 and 200255; the server field name
					// is the same.
					jsonOriginKeyObject.put("BAPP.CERT_TYPE", "S");
					break;

				case "200202":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //app transactionnumber
					jsonOriginKeyObject.put("BAPP.APP_RESULT", Data.RES_APP_RESULT); //appresult
					jsonOriginKeyObject.put("BAPP.AAID", Data.AAID); //aaid
					// PUBKEY is sent as an empty string, not left out.
					jsonOriginKeyObject.put("BAPP.PUBKEY", "");
					jsonOriginKeyObject.put("BAPP.OTP", Data.NIDCT);
					jsonOriginKeyObject.put("BAPP.AUTH_FAIL", Data.AUTH_FAIL_COUNT);
					jsonOriginKeyObject.put("BAPP.FIDO_AUTHREQ", Data.RES_FIDO_MSG);

					break;

				// These codes send only the common fields plus the transaction number.
				case "200401":
				case "200402":
				case "300402":
				case "200203":
				case "200254":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //app transactionnumber
					break;

				case "200204":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //transaction number
					jsonOriginKeyObject.put("BAPP.AAID", Data.AAID);
					jsonOriginKeyObject.put("BAPP.NIDCN", Data.NIDCN);
					jsonOriginKeyObject.put("BAPP.CERT_TYPE", "C");
					break;

				case "200205":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //app transactionnumber
					jsonOriginKeyObject.put("BAPP.APP_RESULT", Data.RES_APP_RESULT); //appresult
					jsonOriginKeyObject.put("BAPP.AAID", Data.AAID); //aaid
					jsonOriginKeyObject.put("BAPP.PUBKEY", "");
					jsonOriginKeyObject.put("BAPP.OTP", Data.NIDCT);
					jsonOriginKeyObject.put("BAPP.AUTH_FAIL", Data.AUTH_FAIL_COUNT);
					// The 200202 case sends this same value under FIDO_AUTHREQ, while this case
					// uses FIDO_AUTHRES.
					jsonOriginKeyObject.put("BAPP.FIDO_AUTHRES", Data.RES_FIDO_MSG);
					break;

				case "200255":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //transaction number
					jsonOriginKeyObject.put("BAPP.AAID", Data.AAID);
					jsonOriginKeyObject.put("BAPP.NIDCN", Data.NIDCN);
					jsonOriginKeyObject.put("BAPP.CERT_TYPE", "C");
					break;

				case "200257":
					jsonOriginKeyObject.put("BAPP.TRANSACTION_NUMBER", Data.RES_TRANSACTION_NUMBER); //transaction number
					jsonOriginKeyObject.put("BAPP.APP_RESULT", Data.RES_APP_RESULT); //appresult
					jsonOriginKeyObject.put("BAPP.AAID", Data.AAID); //aaid
					jsonOriginKeyObject.put("BAPP.OTP", Data.NIDCT);
					jsonOriginKeyObject.put("BAPP.FIDO_AUTHRES", Data.RES_FIDO_MSG);
					break;

				// An unrecognised code returns before any request is made, and no error callback
				// is fired, so the caller hears nothing back.
				default:
					// unknown service code: nothing is sent
					return;
			}
		} catch (Exception e) {
			if(mCallback!=null) {
				SLog.LogD(e.getMessage());
				mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
			}
			return;
		}

		SLog.LogD("서버 주소 : " + Data.SITE_INFO);
		SLog.LogD("서버 전송 데이터[" + service_code + "] : " + jsonOriginKeyObject.toString());

		// The URL is SITE_INFO, then "/", the code and ".fido"; for example code "200201" gives
		// ".../200201.fido", the same text onResponse searches for in the reply URL.
		KFTCHttpNetworkTool.getInstance(context).requestJson(this, Data.SITE_INFO + "/" + service_code + ".fido", jsonOriginKeyObject.toString());
	}

	/**
	 * Returns, in local order, each locally stored entry that contains at least one server-listed
	 * entry as a substring, with each local entry appearing at most once. It makes two passes, one
	 * to count and one to fill, so the array is exactly the right size. For example, local
	 * ["A1|x|P", "B2|y|Q"] and server ["A1|x"] give cnt 1 and the result ["A1|x|P"].
	 */
	public String[] getValidNidcnList(){
		int cnt = 0;
		ArrayList validNIDCNList=new ArrayList();
		JSONArray jarray;
		ArrayList localNIDCNList;

		// Taken from LinkAppAPI's static list, which is filled outside this class.
		localNIDCNList = LinkAppAPI.getNidcnList();
		if(Data.INTERNAL_TEST==true) {
			validNIDCNList.add("0000011122233|00000000|P");
			validNIDCNList.add("1111122233344|55555555|l");
		} else {
			try{
				// RES_NIDCNS must hold a JSON array, and each element is read as a string. If
				// parsing fails, the error is reported but the method still returns, with an empty
				// or partial server list.
				jarray = new JSONArray(Data.RES_NIDCNS);
				SLog.LogD("NIDCN 리스트 길이 : " + jarray.length());
				for(int i=0; i<jarray.length(); i++){
					validNIDCNList.add(jarray.getString(i));
				}
			}catch(Exception e){
				if(mCallback!=null) {
					SLog.LogD(e.getMessage());
					mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
				}
			}
		}

		// count local entries that match a valid NIDCN
		for(int i=0; i<localNIDCNList.size(); i++){
			for(int j=0; j<validNIDCNList.size(); j++){
				if(((String)localNIDCNList.get(i)).contains((String)validNIDCNList.get(j))==true) {
					cnt++;
					break;
				}
			}
		}

		String[] l_validNIDCNList = new String[cnt];
		// Repeats exactly the same test and break as the counting pass, so l never goes past cnt
		// and the array is filled completely.
		for(int i=0, l=0,j; i<localNIDCNList.size(); i++){
			for(j=0; j<validNIDCNList.size(); j++){
				if(((String)localNIDCNList.get(i)).contains((String)validNIDCNList.get(j))==true) {
					l_validNIDCNList[l++] = (String)localNIDCNList.get(i);
					break;
				}
			}
		}

		return l_validNIDCNList;
	}

	/**
	 * Compares the app's own version with the server's minimum, using both as whole numbers. With
	 * INTERNAL_TEST set, it always passes.
	 */
	public boolean checkAppVersion(){
		if(Data.INTERNAL_TEST==true) return true;

		int lnk_version = Integer.parseInt(Data.APP_VERSION);
		// Only the first four characters of the server value count; for example, a server value
		// starting "0105" with APP_VERSION "0110" gives 105 <= 110, which passes. Non-digit text
		// makes parseInt throw, and onResponse's outer catch reports that.
		int min_version = Integer.parseInt(Data.RES_APP_VERSION.substring(0,4));

		SLog.LogD("lnk app version : " + lnk_version);
		SLog.LogD("min_version : " + min_version);

		if(min_version<=lnk_version) {
			SLog.LogD("checkAppVersion success");
			return true;
		}else {
			// A failure is reported here with the fixed code "-1204" before false is returned, so
			// callers need not report it again.
			mCallback.returnErrorResult("앱 버전 비교 에러", "-1204", null);
			return false;
		}
	}
}
