/*
 * Bridges the FIDO SDK and a separately installed linked app. Each request method stores its
 * arguments in the shared static Data holder, checks them, and then either asks the server API for
 * a step or sends a numbered request Bundle to the linked app. sendLinkApp fills that Bundle from
 * Data fields for the given request code, launches the linked app on Android 10 and later, and
 * hands the Bundle to KFTCOutcomingService. Replies come back through receiveBundleFromLinkApp,
 * which the constructor registers with KFTCIncomingService; it maps each reply code to the next
 * server call or to a ResultAPI callback. The last request code sent, kept in currentLinkCode,
 * lets an error reply (code 1000) be matched to the step it answers.
 */
package com.fennetra.fidolib.linkappprocess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennetra.fidolib.Const;
import com.fennetra.fidolib.Data;
import com.fennetra.fidolib.FIDOSdk;
import com.fennetra.fidolib.ResultAPI;
import com.fennetra.fidolib.callback.LinkCallback;
import com.fennetra.fidolib.kftc.KFTCConst;
import com.fennetra.fidolib.kftc.KFTCDeviceInfo;
import com.fennetra.fidolib.kftc.KFTCException;
import com.fennetra.fidolib.kftc.KFTCOutcomingService;
import com.fennetra.fidolib.network.KFTCIncomingService;
import com.fennetra.fidolib.utils.SLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Acts as the LinkCallback that receives the linked app's replies. Data shared across steps lives
 * in static Data fields, so instance state is just the context, the callback and the last sent
 * code.
 */
public class LinkAppAPI implements KFTCConst, LinkCallback, Const {

    /**
     * Used to launch the linked app, to pass to KFTCOutcomingService and KFTCDeviceInfo, and to
     * obtain FIDOSdk.getInstance.
     */
    private Context mContext = null;
    /**
     * Request code of the most recent sendLinkApp call. It is set even for codes the switch does
     * not handle, and it is read only when a reply arrives with code 1000, to work out which reply
     * handler to run.
     */
    private int currentLinkCode = 0;
    /**
     * Receives every success and error outcome produced by this class.
     */
    private ResultAPI mCallback = null;
    /**
     * Static flag set to true by requestFIDOPublicNIDCN and false by requestFIDOPrivateNIDCN.
     * Under api_v1 the NIDCN list reply (302) uses it to choose server step "200203" or "200254";
     * because it is static, the choice is shared by all instances.
     */
    private static boolean AUTH_TYPE = true;
    /**
     * Static NIDCN list that is cleared on every 302 reply and refilled only under api_v1, then
     * exposed as-is by getNidcnList.
     */
    private static ArrayList<String> mNidcnList = new ArrayList<>();

    public LinkAppAPI(Context context, ResultAPI callback) {
        this.mContext = context;
        this.mCallback = callback;

        // Registering here routes linked-app replies to this instance's receiveBundleFromLinkApp.
        KFTCIncomingService.setCallback(this);
    }

    /**
     * Builds the request Bundle for a linked-app request code. Every Bundle carries DATA_KEY_CODE,
     * and each handled code adds its own keys read from Data at call time, so those Data fields
     * must already be filled. Each case launches the linked app and then sends; a KFTCException
     * from sending is reported through mCallback with Data.ETC_ERROR_CODE rather than rethrown. A
     * code not in the switch sends nothing.
     */
    public void sendLinkApp(int code) throws KFTCException {
        Bundle data;

        data = new Bundle();

        data.putInt("DATA_KEY_CODE", code);
        // Stored before the switch so an error reply can be mapped back; for example, sending 311
        // makes a later 1000 reply run the 312 handler.
        this.currentLinkCode = code;

        SLog.LogD("연계앱 전송 코드[" + currentLinkCode + "]");

        switch (code) {
            case 115 :
                try {
                    data.putString("DATA_KEY_SITE_CODE", Data.RES_SITE_CODE);
                    data.putString("DATA_KEY_SVC_CODE", Data.RES_SVC_CODE);
                    data.putString("DATA_KEY_TLS_CERT", Data.RES_FIDO_TLS_CERT);
                    data.putString("DATA_KEY_FIDO", Data.RES_FIDO_MSG);
                    data.putString("DATA_KEY_NIDCT_CHALLENGE", Data.RES_OTP_CHALLENGE);
                    // Fixed flag value "N" sent with 115; 2115 sends the same, while 2121, 2311
                    // and 2103 omit this key.
                    data.putString("DATA_KEY_NEED_KEY", "N");
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 311 :
                try {

                    // A null or empty TLS cert is replaced with a fixed default before being
                    // added. The replacement is written back into Data, so later sends such as 103
                    // see it too.
                    if (TextUtils.isEmpty(Data.RES_FIDO_TLS_CERT)) {
                        Data.RES_FIDO_TLS_CERT = "MI";
                    }
                    data.putString("DATA_KEY_NIDCN_AAID", Data.NIDCN_AAID);
                    data.putString("DATA_KEY_NIDCT_CHALLENGE", Data.RES_OTP_CHALLENGE);
                    data.putString("DATA_KEY_TLS_CERT", Data.RES_FIDO_TLS_CERT);
                    data.putString("DATA_KEY_FIDO", Data.RES_FIDO_MSG);
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            // Same payload as 321, but uses whatever Data.PKG_ID already holds, which may be the
            // value 321 wrote earlier.
            case 323 :
                try {
                    data.putString("DATA_KEY_PKG_ID", Data.PKG_ID);
                    data.putString("DATA_KEY_NIDCN_AAID", Data.NIDCN_AAID);
                    data.putString("DATA_KEY_NIDCT_CHALLENGE", Data.RES_OTP_CHALLENGE);
                    data.putString("DATA_KEY_FIDO", Data.RES_FIDO_MSG);
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 321 :
                try {
                    // Overwrites the shared Data.PKG_ID with a fixed package id before sending and
                    // leaves it there for later requests such as 323.
                    Data.PKG_ID = "kr.or.kftc.app.test_indv";
                    data.putString("DATA_KEY_PKG_ID", Data.PKG_ID);
                    data.putString("DATA_KEY_NIDCN_AAID", Data.NIDCN_AAID);
                    data.putString("DATA_KEY_NIDCT_CHALLENGE", Data.RES_OTP_CHALLENGE);
                    data.putString("DATA_KEY_FIDO", Data.RES_FIDO_MSG);

                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            // 2115, 2121, 2311 and 2103 share the TRID, auth tech code, app id and cert hash keys.
            // AUTH_CODE, APP_ID and TLS_CERT_HASH come from the last call to requestFIDOReg,
            // requestFIDOAuth, requestFIDODereg or requestFIDOPublicNIDCN.
            case 2115 :
                try {
                    data.putString("DATA_KEY_TRID", Data.RES_KEY_TRID);
                    data.putString("DATA_KEY_AUTH_TECH_CODE", Data.AUTH_CODE);
                    data.putString("DATA_KEY_SPASS_APP_ID", Data.APP_ID);
                    data.putString("DATA_KEY_SPASS_APP_CERT_HASH", Data.TLS_CERT_HASH);
                    data.putString("DATA_KEY_NEED_KEY", "N");

                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 2121 :
                try {
                    data.putString("DATA_KEY_TRID", Data.RES_KEY_TRID);
                    data.putString("DATA_KEY_AUTH_TECH_CODE", Data.AUTH_CODE);
                    data.putString("DATA_KEY_SPASS_APP_ID", Data.APP_ID);
                    data.putString("DATA_KEY_SPASS_APP_CERT_HASH", Data.TLS_CERT_HASH);

                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 2311 :
                try {
                    data.putString("DATA_KEY_TRID", Data.RES_KEY_TRID);
                    data.putString("DATA_KEY_AUTH_TECH_CODE", Data.AUTH_CODE);
                    data.putString("DATA_KEY_SPASS_APP_ID", Data.APP_ID);
                    data.putString("DATA_KEY_SPASS_APP_CERT_HASH", Data.TLS_CERT_HASH);

                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            // Same keys as 2121 plus the site code.
            case 2103 :
                try {
                    data.putString("DATA_KEY_TRID", Data.RES_KEY_TRID);
                    data.putString("DATA_KEY_SITE_CODE", Data.RES_SITE_CODE);
                    data.putString("DATA_KEY_AUTH_TECH_CODE", Data.AUTH_CODE);
                    data.putString("DATA_KEY_SPASS_APP_ID", Data.APP_ID);
                    data.putString("DATA_KEY_SPASS_APP_CERT_HASH", Data.TLS_CERT_HASH);

                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            // Codes 111, 301 and 401 carry only DATA_KEY_CODE.
            case 111 :
                try {
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 301 : //NIDCN 목록 요청
                try {
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 401 : //DEVICE ID 요청
                try {
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 103:
                try {
                    // Same TLS cert default as in 311; the value it writes persists in Data.
                    if (TextUtils.isEmpty(Data.RES_FIDO_TLS_CERT)) {
                        Data.RES_FIDO_TLS_CERT = "MI";
                    }
                    data.putString("DATA_KEY_FIDO", Data.RES_FIDO_MSG);
                    data.putString("DATA_KEY_TLS_CERT", Data.RES_FIDO_TLS_CERT);
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            // Sends the encrypted NIDCN from Data with compatibility flag "Y"; the 106 reply
            // reports whether the linked app saved it.
            case 105 :
                try {
                    data.putString("DATA_KEY_ENC_NIDCN", Data.RES_ENC_NIDCN);
                    data.putString("DATA_KEY_COMPATIBLE", "Y");
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
            case 121 :
                try {
                    // The site-code key here carries Data.RES_REGORG_CODE, not RES_SITE_CODE as in
                    // 115 and 2103.
                    data.putString("DATA_KEY_SITE_CODE", Data.RES_REGORG_CODE);
                    data.putString("DATA_KEY_SVC_CODE", Data.RES_SVC_CODE);
                    data.putString("DATA_KEY_FIDO", Data.RES_FIDO_MSG);
                    data.putString("DATA_KEY_TLS_CERT", Data.RES_FIDO_TLS_CERT);
                    startLnkApp();
                    KFTCOutcomingService.sendData(mContext, data);
                } catch (KFTCException e) {
                    e.printStackTrace();
                    if (mCallback != null) {
                        mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                    }
                }
                break;
        }

    }

    /**
     * Android 10(API 29) 이상에서는 데이터 전송 전에 연계앱을 먼저 실행한다.
     **/
    private void startLnkApp() {
        // Below API 29 this is a no-op, and sendData is called without a launch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent lnk = new Intent();
            Uri uri = Uri.parse("lnkApp://lnkAppStart/");
            lnk.setData(uri);
            // NEW_TASK is required by Android when starting an activity from a non-Activity
            // context; REORDER_TO_FRONT brings an existing instance of the activity forward
            // instead of stacking a new one.
            lnk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(lnk);
        }
    }

    /**
     * Handles each reply Bundle from the linked app. A reply code of 1000 is an error, which is
     * mapped back to the expected reply code and reported. Otherwise the code selects a handler
     * that copies fields into Data and moves on to the next server step or callback.
     */
    @Override
    public void receiveBundleFromLinkApp(Bundle receivedData) {
        int code = receivedData.getInt("DATA_KEY_CODE");
        SLog.LogD("연계앱 응답 코드 [" + code + "]");

        // Only key names are logged, not values.
        for (String key : receivedData.keySet()) {
            SLog.LogD("key = " + key);
        }

        String errorCode = "";
        // Reset on every reply so a "5121" marker from an earlier error cannot leak into this one.
        Data.RES_APP_RESULT = "0000";

        // Code 1000 carries DATA_KEY_ERROR_CODE, and the reply code is rebuilt from
        // currentLinkCode as the code a success reply would have had.
        if (code == 1000) {
            errorCode = receivedData.getString("DATA_KEY_ERROR_CODE");
            SLog.LogD("연계앱 에러 코드 [" + errorCode + "]");

            // For requests 115, 311 and 321, linked-app error -1290 is turned into result "5121";
            // any other error leaves "0000".
            if(currentLinkCode == 115 || currentLinkCode == 311 || currentLinkCode == 321) {
                switch(errorCode) {
                    case "-1290" :
                        Data.RES_APP_RESULT = "5121";
                        break;
                    default :
                        Data.RES_APP_RESULT = "0000";
                        break;
                }

                // The 321 success reply is 324, so it needs +3, while 115 → 116 and 311 → 312 are
                // +1.
                if(currentLinkCode == 321)  {
                    code = currentLinkCode + 3;
                } else {
                    code = currentLinkCode + 1;
                }
            } else {
                // All other requests map by +1, for example 2115 → 2116 and 301 → 302.
                code = currentLinkCode + 1;
            }

            // Outside internal test mode every error is reported to mCallback. In test mode
            // nothing is reported and the mapped handler always runs.
            if(!Data.INTERNAL_TEST) {
                // Only request 2115 with error -2009 passes DATA_KEY_AUTH_FAIL_COUNT as the third
                // argument.
                if (currentLinkCode == 2115 && errorCode.equals("-2009")) {
                    String aFailCount = receivedData.getString("DATA_KEY_AUTH_FAIL_COUNT");
                    mCallback.returnErrorResult("연계앱 응답 에러 : ", errorCode, aFailCount);
                } else {
                    mCallback.returnErrorResult("연계앱 응답 에러 : ", errorCode, null);
                }

                // Handling continues only when the error became "5121". For example, -1290 on
                // request 115 reports the error and still runs the 116 handler, while -2009 on
                // 2115 stops here.
                if (!"5121".equals(Data.RES_APP_RESULT)) {
                    return;
                }
            }
        }

        // Dispatches by reply code; each handler stores the reply fields in Data before calling
        // the server API.
        switch (code) {
            // Reply to 103: the public key and FIDO message go into Data before server step
            // "200102".
            case 104:
                Data.PUBKEY = receivedData.getString("DATA_KEY_PUBKEY");
                Data.RES_FIDO_MSG = receivedData.getString("DATA_KEY_FIDO");
                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200102");
                break;
            // 2122 answers 2121 and leads to server step "300402".
            case 2122 :
                Data.RET_CODE = receivedData.getString("DATA_KEY_RET_CODE");
                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "300402");
                break;
            // 2104 answers 2103; the return code and user certificate are stored before "200102".
            case 2104:
                Data.RET_CODE = receivedData.getString("DATA_KEY_RET_CODE");
                Data.USER_CERT = receivedData.getString("DATA_KEY_USER_CERT");
                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200102");
                break;
            // 2116 answers 2115 and stores RET_CODE, P7SIGN, PUBKEY and PRIVKEY before "200202".
            case 2116 :

                Data.RET_CODE = receivedData.getString("DATA_KEY_RET_CODE");
                Data.P7SIGN = receivedData.getString("DATA_KEY_P7SIGN");
                Data.PUBKEY = receivedData.getString("DATA_KEY_PUBKEY");
                Data.PRIVKEY = receivedData.getString("DATA_KEY_PRIVKEY");

                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200202");
                break;
            // 2312 answers 2311 and leads to "200205".
            case 2312:
                Data.RET_CODE = receivedData.getString("DATA_KEY_RET_CODE");
                Data.P7SIGN = receivedData.getString("DATA_KEY_P7SIGN");
                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200205");
                break;
            // 116 answers 115, either directly or through the -1290 error mapping.
            case 116 :
                Data.NIDCT = receivedData.getString("DATA_KEY_NIDCT");
                Data.AAID = receivedData.getString("DATA_KEY_AAID");
                // On the -1290 error path the FIDO message is cleared instead of read from the
                // bundle.
                if ("5121".equals(Data.RES_APP_RESULT)) {
                    Data.RES_FIDO_MSG = "";
                } else {
                    Data.RES_FIDO_MSG = receivedData.getString("DATA_KEY_FIDO");
                }

                // api_v1 always goes to "200202". Under api_v2, the app is asked to register a
                // fingerprint when DATA_KEY_SW_DEVICE_USE is "N"; a missing key counts as not "N"
                // and goes to the server.
                if (FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
                    FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200202");
                } else {
                    SLog.LogD("DATA_KEY_SW_DEVICE_USE : " + receivedData.getString("DATA_KEY_SW_DEVICE_USE"));
                    if("N".equals(receivedData.getString("DATA_KEY_SW_DEVICE_USE"))) {
                        mCallback.requestFingerprintReg();
                    } else {
                        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200202");
                    }
                }

                break;
            // 312 answers 311, directly or through -1290, and leads to "200205".
            case 312 :
                Data.NIDCT = receivedData.getString("DATA_KEY_NIDCT");
                SLog.LogD("NIDCT : " + Data.NIDCT);
                Data.RES_FIDO_MSG = receivedData.getString("DATA_KEY_FIDO");
                SLog.LogD("FIDO Message : " + Data.RES_FIDO_MSG);
                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200205");
                break;
            case 106://비식별번호 저장 결과
                // 106 answers 105.
                String result = receivedData.getString("DATA_KEY_SAVE_NIDCN_RESULT");
                SLog.LogD("DATA_KEY_SAVE_NIDCN_RESULT = " + result);
                if(Data.INTERNAL_TEST) {
                    mCallback.getFIDO_Reg_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
                } else {
                    // Only the exact string "Success" counts as saved; any other value reports
                    // error -1109.
                    if(result.equals("Success")) {
                        mCallback.getFIDO_Reg_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
                    } else {
                        mCallback.returnErrorResult("비식별호환번호 저장 실패", "-1109", null);
                    }
                }

                break;
            case 302 ://NIDCN 목록 응답
                // The static list is cleared on every 302 reply, under either API version.
                mNidcnList.clear();
                // api_v1 keeps the list in the static field for getNidcnList and continues to the
                // server; api_v2 hands the array straight to the callback.
                if (FIDOSdk.getInstance(mContext).getApiVersion() == FIDOSdk.ApiVersion.api_v1) {
                    // In internal test mode a fixed three-entry list replaces the bundle's list.
                    if(Data.INTERNAL_TEST) {
                        String[] mTestList = {"0000011122233|00000000|P", "0010011122233|00000000|P", "0020011122233|00000000|P"};
                        mNidcnList.addAll(Arrays.asList(mTestList));
                    } else {
                        String[] mNidcnArr = receivedData.getStringArray("DATA_KEY_NIDCN_LIST");
                        mNidcnList.addAll(Arrays.asList(mNidcnArr));
                    }

                    // Set by the last requestFIDOPublicNIDCN call (true, "200203") or
                    // requestFIDOPrivateNIDCN call (false, "200254").
                    if(AUTH_TYPE) {
                        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200203");
                    } else {
                        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200254");
                    }
                } else {
                    // This local array shadows the static field, so the api_v2 path leaves the
                    // static list empty after the clear above.
                    String[] mNidcnList;
                    if(Data.INTERNAL_TEST) {
                        mNidcnList = new String[]{"0000011122233|00000000|P", "0010011122233|00000000|P", "0020011122233|00000000|P"};
                    } else {
                        mNidcnList = receivedData.getStringArray("DATA_KEY_NIDCN_LIST");
                    }
                    mCallback.getFIDO_NIDCN_ListReply(Data.RES_TRANSACTION_NUMBER, mNidcnList);
                }
                break;
            // 324 answers 321, directly or through its -1290 mapping; the NIDCT and FIDO message
            // go into Data before "200257".
            case 324 ://FIDO 인증응답 메시지
                Data.NIDCT = receivedData.getString("DATA_KEY_NIDCT");
                SLog.LogD("비식별호환토큰 : " + Data.NIDCT);
                Data.RES_FIDO_MSG = receivedData.getString("DATA_KEY_FIDO");
                SLog.LogD("FIDO 인증응답 메시지 : " + Data.RES_FIDO_MSG);
                FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200257");
                break;
            // 402 answers 401 from requestDeviceID. The device id and version are stored in Data
            // and also passed to the callback with the auth tech list.
            case 402 ://DEVICE ID 응답
                Data.DEVICE_ID = receivedData.getString("DATA_KEY_DEVICE_ID");
                Data.APP_VERSION = receivedData.getString("DATA_KEY_VERSION");
                String[] authCode = receivedData.getStringArray("DATA_KEY_AUTH_TECH_LIST");
                mCallback.getDeviceID(Data.DEVICE_ID, authCode, Data.APP_VERSION);
                break;
            // 122 answers 121. The dereg result is only logged, and the callback receives the
            // stored transaction number and RESCODE whatever it says.
            case 122 :
                SLog.LogD("DATA_KEY_DEREG_RESULT = " + receivedData.getString("DATA_KEY_DEREG_RESULT"));
                mCallback.getFIDO_Dereg_Reply(Data.RES_TRANSACTION_NUMBER, Data.RESCODE);
                break;
            // Unmapped codes are reported as errors. errorCode holds the linked app's error code
            // only when the reply was 1000; otherwise it is an empty string.
            default:
                if (mCallback != null) {
                    mCallback.returnErrorResult("잘못된 연계앱 응답 코드 [" + code + "]", errorCode, null);
                }
        }
    }

    //DEVICE ID 요청
    public void requestDeviceID() {
        // Sends request 401 only if checkInstall passes; the answer arrives later in the 402
        // handler.
        if (checkInstall()) {
            try {
                sendLinkApp(401);
            } catch (KFTCException e) {
                e.printStackTrace();
                if (mCallback != null) {
                    mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
                }
            }
        }
    }

    //FIDO 등록 메소드
    public void requestFIDOReg(String transactionNumber, String resCode, int nCode, String appID, String spassCert, String deviceID) {
        // Arguments are written into Data before any check, so a rejected call still leaves them
        // there.
        Data.RESCODE = resCode;
        Data.RES_TRANSACTION_NUMBER = transactionNumber;
        Data.AUTH_CODE = String.valueOf(nCode);
        Data.DEVICE_ID = deviceID;

        // Auth tech code 100 selects api_v1 and any other value selects api_v2. The version later
        // decides how 116 and 302 replies are handled.
        if (nCode == 100) {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v1);
        } else {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v2);
        }

        Data.APP_ID = appID;
        Data.TLS_CERT_HASH = spassCert;

        // A resCode other than "0000" is passed back to the caller as an error, and nothing is
        // sent.
        if (!Data.RESCODE.equals("0000")) {
            if (mCallback != null) {
                mCallback.returnErrorResult("requestFIDOReg error rescode = ", resCode, null);
            }
            return;
        }

        // 입력값 체크 프로세스 사전 체크
        if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
                Data.RESCODE.length() != Data.RESCODE_LEN) {

            // Both lengths must match exactly; for example, a transaction number one character
            // short of RES_TRANSACTION_NUMBER_LEN fails here.
            mCallback.returnErrorResult("parameter error : ", resCode, null);
            return;
        }

        // 연계앱 설치 체크
        if (!checkInstall()) {
            // checkInstall has already reported a missing app, or only logged an exception.
            return;
        }

        // 서버로 FIDO 등록 요청 전송
        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200101");
    }

    //FIDO Auth 인증 메소드
    public void requestFIDOAuth(String transactionNumber, String resCode, int nCode, String appID, String spassCert, String deviceID) {
        // Follows the same storing, version choice and checks as requestFIDOReg, ending in server
        // step "200201".
        Data.RESCODE = resCode;
        Data.RES_TRANSACTION_NUMBER = transactionNumber;
        Data.AUTH_CODE = String.valueOf(nCode);
        Data.DEVICE_ID = deviceID;

        if (nCode == 100) {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v1);
        } else {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v2);
        }

        Data.APP_ID = appID;
        Data.TLS_CERT_HASH = spassCert;

        if (!Data.RESCODE.equals("0000")) {
            if (mCallback != null) {
                mCallback.returnErrorResult("requestFIDOAuth error rescode = ", resCode, null);
            }
            return;
        }

        // 입력값 체크 프로세스 사전 체크
        if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
                Data.RESCODE.length() != Data.RESCODE_LEN) {
            mCallback.returnErrorResult("parameter error : ", resCode, null);
            return;
        }

        // 연계앱 설치 체크
        if (!checkInstall()) {
            return;
        }
        //서버로 인증 요청 전송
        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200201");
    }

    /**
     * Follows the same storing, version choice and checks as requestFIDOReg, ending in server step
     * "200401".
     */
    public void requestFIDODereg(String transactionNumber, String resCode, int nCode, String appID, String spassCert, String deviceID) {
        Data.RESCODE = resCode;
        Data.RES_TRANSACTION_NUMBER = transactionNumber;
        Data.AUTH_CODE = String.valueOf(nCode);
        Data.DEVICE_ID = deviceID;

        if (nCode == 100) {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v1);
        } else {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v2);
        }

        Data.APP_ID = appID;
        Data.TLS_CERT_HASH = spassCert;

        if (!Data.RESCODE.equals("0000")) {
            if (mCallback != null) {
                mCallback.returnErrorResult("requestFIDODereg error rescode = ", resCode, null);
            }
            return;
        }

        // 입력값 체크 프로세스 사전 체크
        if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
                Data.RESCODE.length() != Data.RESCODE_LEN) {
            mCallback.returnErrorResult("parameter error : ", resCode, null);
            return;
        }

        // 연계앱 설치 체크
        if (!checkInstall()) {
            return;
        }
        //서버로 해지 요청 전송
        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200401");
    }

    /**
     * Sets AUTH_TYPE to true so the api_v1 302 handler continues with "200203". After the usual
     * checks it asks the linked app for its NIDCN list (301) through the instance that FIDOSdk
     * returns.
     */
    public void requestFIDOPublicNIDCN(String transactionNumber, String resCode, int nCode, String appID, String spassCert, String deviceID) {
        AUTH_TYPE = true;

        Data.RESCODE = resCode;
        Data.RES_TRANSACTION_NUMBER = transactionNumber;
        Data.AUTH_CODE = String.valueOf(nCode);
        Data.DEVICE_ID = deviceID;

        if (nCode == 100) {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v1);
        } else {
            FIDOSdk.getInstance(mContext).setApiVersion(FIDOSdk.ApiVersion.api_v2);
        }

        Data.APP_ID = appID;
        Data.TLS_CERT_HASH = spassCert;

        if (!Data.RESCODE.equals("0000")) {
            if (mCallback != null) {
                mCallback.returnErrorResult("requestFIDOPublicNIDCN error rescode = ", resCode, null);
            }
            return;
        }

        // 입력값 체크 프로세스 사전 체크
        if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
                Data.RESCODE.length() != Data.RESCODE_LEN) {
            mCallback.returnErrorResult("parameter error : ", resCode, null);
            return;
        }

        // 연계앱 설치 체크
        if (!checkInstall()) {
            return;
        }

        try {
            FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(301);
        } catch (KFTCException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
            }
        }
    }

    /**
     * Unlike the public variant, this stores no auth code, device id, app id or cert hash and
     * leaves the API version unchanged, so the 302 handler uses whatever version an earlier call
     * set. AUTH_TYPE false leads to "200254" under api_v1.
     */
    public void requestFIDOPrivateNIDCN(String transactionNumber, String resCode) {
        AUTH_TYPE = false;

        Data.RESCODE = resCode;
        Data.RES_TRANSACTION_NUMBER = transactionNumber;

        if (!Data.RESCODE.equals("0000")) {
            if (mCallback != null) {
                mCallback.returnErrorResult("requestFIDOPrivateNIDCN error rescode = ", resCode, null);
            }
            return;
        }

        // 입력값 체크 프로세스 사전 체크
        if (Data.RES_TRANSACTION_NUMBER.length() != Data.RES_TRANSACTION_NUMBER_LEN ||
                Data.RESCODE.length() != Data.RESCODE_LEN) {
            mCallback.returnErrorResult("parameter error : ", resCode, null);
            return;
        }

        // 연계앱 설치 체크
        if (!checkInstall()) {
            return;
        }

        try {
            FIDOSdk.getInstance(mContext).getLinkAppAPI(mCallback).sendLinkApp(301);
        } catch (KFTCException e) {
            e.printStackTrace();
            if (mCallback != null) {
                mCallback.returnErrorResult(e.getMessage(), Data.ETC_ERROR_CODE, null);
            }
        }
    }

    /**
     * Stores the chosen NIDCN and AAID and sends server step "200204" without rescode, length or
     * install checks. NIDCN_AAID joins the two with "|" (for example "ABC" and "X1" give
     * "ABC|X1"), and 311, 321 and 323 send it as DATA_KEY_NIDCN_AAID.
     */
    public void requestFIDOPublicAuth(String transactionNumber, String NIDCN, String AAID, String deviceID) {
        Data.RES_TRANSACTION_NUMBER = transactionNumber;
        Data.NIDCN = NIDCN;
        Data.AAID = AAID;
        Data.NIDCN_AAID = Data.NIDCN + "|" + Data.AAID;
        Data.DEVICE_ID = deviceID;

        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200204");
    }

    /**
     * Like requestFIDOPublicAuth, but leaves Data.DEVICE_ID as it is and sends "200255".
     */
    public void requestFIDOPrivateAuth(String transactionNumber, String NIDCN, String AAID) {
        Data.RES_TRANSACTION_NUMBER = transactionNumber;
        Data.NIDCN = NIDCN;
        Data.AAID = AAID;
        Data.NIDCN_AAID = Data.NIDCN + "|" + Data.AAID;

        FIDOSdk.getInstance(mContext).getServerAPI(mCallback).sendServer(mContext, "200255");
    }

    /**
     * Returns true only when KFTCDeviceInfo reports the linked app as installed. A missing app is
     * reported to mCallback as -5001, while a KFTCException is only logged and yields false with
     * no callback.
     */
    public boolean checkInstall() {
        boolean result = false;

        try {
            if (!KFTCDeviceInfo.checkLinkAppInstalled(mContext)) {
                mCallback.returnErrorResult("연계앱 미설치", "-5001", null);
            } else {
                result = true;
                SLog.LogD("checkInstall success");
            }
        } catch (KFTCException e) {
            SLog.LogD("checkInstall exception : " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns the static list itself, so callers see later 302 clears and refills.
     */
    public static ArrayList<String> getNidcnList() {
        return mNidcnList;
    }

    /**
     * Builds one line per key after a leading newline; for example, a Bundle holding a=1 gives
     * "\nkey : a, value : 1\n". A null value is appended as "null".
     */
    public static String bundleToString(Bundle b) {
        Set<String> keys = b.keySet();
        StringBuilder builder = new StringBuilder();
        builder.append("\n");

        for (String key: keys) {
            builder.append("key : ");
            builder.append(key);
            builder.append(", value : ");
            builder.append(b.get(key));
            builder.append("\n");
        }

        return builder.toString();
    }
}
