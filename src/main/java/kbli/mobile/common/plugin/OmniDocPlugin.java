/*
 * Connects actions from a Cordova web view to the OmniDoc native library, building and issuing
 * certificate requests from a certificate that KeySharpManager finds by DN. execute creates one
 * OmniDoc on first use, shared by every plugin instance, then either does the work directly
 * (address parsing, request submission) or hands this plugin to handler tasks that run on other
 * threads. submitCertRequest creates the request structure and stores its handle and size in
 * instance fields. issueCertWithOmniDoc and fetchCertificateByHandle, reached through the static
 * helpers, read those fields, so they rely on an earlier successful submission. Results go back
 * through the CallbackContext as success data or as a JSON error object with a numeric code.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.ProgressPoller;
import app.cert.handler.CipherHelper;
import app.cert.handler.OmniDocCallTask;
import app.cert.handler.OmniDocResetTask;
import app.cert.handler.OmniDocResultTask;
import app.cert.handler.ServerConfig;
import app.cert.handler.StringDecoder;

import com.flyhigh.omnidoc.OmniDoc;
import com.dordabex.dalleria.ksw2cs.KeySharpManager;
import com.dalleria.ksw.RSKSWException;
import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.pki.HTTPClients;

import kr.co.ralreMex.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static accessors taking an OmniDocPlugin let the handler tasks read and write this instance's
 * request state without the fields being public.
 */
public class OmniDocPlugin extends CordovaPlugin {
    public static final String EMPTY = "";

    /**
     * Static, so it is created once and reused across calls and plugin instances; it stays null
     * until execute runs with a non-null context.
     */
    private static OmniDoc omniDoc;
    /**
     * Set at the end of every execute call, so during dispatch it still holds the previous call's
     * context, or null on the first call.
     */
    private CallbackContext lastCallback;

    private int requestSize; // 초기 발급신청 데이터 요청 항목수

    /**
     * Zero until CertRequestStructInit succeeds in submitCertRequest; issuing and fetching pass it
     * back to OmniDoc unchanged.
     */
    private long certRequestHandle = 0;

    public static OmniDoc getOmniDoc() {
        return omniDoc;
    }

    /**
     * Returns the handle it stored, so a caller can assign and use it in one expression.
     */
    public static long setCertRequestHandle(OmniDocPlugin plugin, long requestHandle) {
        plugin.certRequestHandle = requestHandle;
        return requestHandle;
    }

    public static int getRequestSize(OmniDocPlugin plugin) {
        return plugin.requestSize;
    }

    public static long getCertRequestHandle(OmniDocPlugin plugin) {
        return plugin.certRequestHandle;
    }

    /**
     * Forwards to the private issuing method; the String returned is always EMPTY.
     */
    public static String issueCertificate(OmniDocPlugin plugin, final CallbackContext callbackContext, final String dn, String strAddress, final String subjDate, final String opinion, final String strPassword) {
        return plugin.issueCertWithOmniDoc(callbackContext, dn, strAddress, subjDate, opinion, strPassword);
    }

    public static CallbackContext getLastCallback(OmniDocPlugin plugin) {
        return plugin.lastCallback;
    }

    /**
     * Forwards to the private fetch method, which answers through the given callback.
     */
    public static void fetchCertificate(OmniDocPlugin plugin, final CallbackContext callbackContext, long requestHandle) {
        plugin.fetchCertificateByHandle(callbackContext, requestHandle);
    }

    /**
     * Matches action against decoded names in order, and the first match wins; an action that
     * matches none is ignored, yet still returns true and replaces lastCallback.
     */
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Lazy creation: if the context is null, omniDoc stays null, and any branch that uses it
        // directly will then fail.
        if (omniDoc == null) {
            if (cordova.getContext() != null) {
                XApplication.log(HTTPClients.decodeString(EMPTY), "", StringDecoder.decode(EMPTY));
                omniDoc = new OmniDoc(cordova.getContext());
                XApplication.log(HTTPClients.decodeString(EMPTY), "", StringDecoder.decode(EMPTY) + omniDoc.GetLibraryVersion());
            }
        }

        // Parsing and request submission run on the calling thread; the reset branches queue tasks
        // on Cordova's thread pool, and getCertificate starts its own threads.
        if (HTTPClients.decodeString(EMPTY).equals(action)) {
            parseAddress(args, callbackContext, omniDoc);
        } else if (StringDecoder.decode(EMPTY).equals(action)) {
            submitCertIssueRequest(args, callbackContext);
        } else if (HTTPClients.decodeString(EMPTY).equals(action)) {
            getCertificate(args, callbackContext);
        } else if (StringDecoder.decode(EMPTY).equals(action)) {
            resetAllButton(args, callbackContext);
        } else if (HTTPClients.decodeString(EMPTY).equals(action)) {
            resetCertRequestStruct(callbackContext);
        }

        lastCallback = callbackContext;
        return true;
    }

    /**
     * The task receives this plugin and the raw args, and answers through callbackContext on a
     * pool thread.
     */
    private void resetAllButton(JSONArray args, final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new OmniDocCallTask(this, args, callbackContext));
    }

    private void resetCertRequestStruct(final CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new OmniDocResetTask(this, callbackContext));
    }

    /**
     * Reads the request fields from the first object in args and throws JSONException if that
     * object or the token array is missing.
     */
    private boolean submitCertIssueRequest(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject jsonObject = args.getJSONObject(0);
        String dn = jsonObject.optString("");

        String strPassword = jsonObject.optString(HTTPClients.decodeString(EMPTY));
        // The decrypted value is used twice: split into the two ID halves below, and passed as the
        // last string argument of submitCertRequest.
        String strPw = CipherHelper.decrypt(strPassword);
        String strAddrNo = jsonObject.optString(StringDecoder.decode(EMPTY));

        JSONArray token = jsonObject.getJSONArray(HTTPClients.decodeString(EMPTY));

        String strSubject = jsonObject.optString("");
        String strBirthday = jsonObject.optString(StringDecoder.decode(EMPTY));
        String strRrn = !jsonObject.isNull("") ? jsonObject.optString("") : "";

        String rrn1 = "", rrn2 = "";

        // A value of 13 or more characters splits into the first 6 and the next 7, e.g.
        // "1234561234567" gives "123456" and "1234567"; anything past 13 is dropped. A shorter
        // value goes whole into rrn1 and leaves rrn2 empty, which later skips the ID check.
        if(strPw.length() < 13) {
            rrn1 = strPw;
        }

        else {
            rrn1 = strPw.substring(0,6);

            rrn2 = strPw.substring(6,13);
        }

        // The arguments are matched by position: strRrn fills the strPassword parameter and strPw
        // fills strCipheredDetailAddr.
        submitCertRequest(callbackContext, dn, strSubject, rrn1, rrn2, strRrn, strBirthday, strAddrNo, strPw, token);

        return true;
    }

    /**
     * Sends the parsed address parts back as a JSON object whose keys are one decoded prefix
     * followed by 1, 2, 3 and so on.
     */
    private boolean parseAddress(JSONArray args, final CallbackContext callbackContext, OmniDoc omniDoc) throws JSONException {
        JSONObject jsonObject = args.getJSONObject(0);
        String strAddrNo = jsonObject.optString(StringDecoder.decode(EMPTY));

        // Uses the OmniDoc passed in by execute, which is the shared static instance.
        String[] out = omniDoc.ParseAddress(strAddrNo);

        JSONObject jsonObject1 = new JSONObject();
        int i = 1;

        try {
            for (String address : out) {
                jsonObject1.put(HTTPClients.decodeString(EMPTY) + i++, address);
            }
        } catch (JSONException e) {
            this.lastCallback.error(String.format(EMPTY, EMPTY));
        }

        // Success is sent even if a put failed, carrying whatever entries were added before the
        // failure.
        callbackContext.success(jsonObject1);

        return true;
    }

    /**
     * Checks the stored certificate step by step, and each failed check ends the call with an
     * error object and -1: lookup 1002, password 1001, ID 2001, licence 9999, address 1000. Only
     * after all of them does it fill the request structure. Returns 0 after sending success.
     */
    private int submitCertRequest(final CallbackContext callbackContext,
                                  String strDn,
                                  String strSubject,
                                  String strRrnFront,
                                  String strRrnBack,
                                  String strPassword,
                                  String strBirthDay,
                                  String strAddrNo,
                                  String strCipheredDetailAddr,
                                  JSONArray buttonTokenField) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The KeySharpManager is built against ServerConfig.crsHost on port 10500; only
        // getCertificate is used from it here.
        KeySharpManager ksManager = new KeySharpManager(cordova.getContext(), null, ServerConfig.crsHost, 10500);

        String strSrcCert = null;
        try {
            if (strDn.equals(EMPTY)) {
                callbackContext.error(StringDecoder.decode(EMPTY));
            }
            strSrcCert = ksManager.getCertificate(strDn).getCertPath();
        } catch (RSKSWException e) {
            try {
                jsonObject.put("", 1002);
                jsonObject.put("", HTTPClients.decodeString(EMPTY));
            } catch (JSONException e1) {
                //do nothing
            }
            callbackContext.error(jsonObject);
        }

        // Covers both a lookup exception and a certificate with no path, so no OmniDoc call below
        // ever gets a null path.
        if (strSrcCert == null) {
            try {
                jsonObject.put("", 1002);
                jsonObject.put("", StringDecoder.decode(EMPTY));
            } catch (JSONException e) {
                //do nothing
            }
            callbackContext.error(jsonObject);
            return -1;
        }

        // Both values are only logged; they do not affect the flow.
        String issuedName = omniDoc.CertInfo(strSrcCert.getBytes(), 2);
        String subject = omniDoc.CertInfo(strSrcCert.getBytes(), 3);
        XApplication.log(HTTPClients.decodeString(EMPTY), "", StringDecoder.decode(EMPTY) + issuedName);
        XApplication.log(HTTPClients.decodeString(EMPTY), "", StringDecoder.decode(EMPTY) + subject);

        //비밀번호 확인
        int nCkPass = omniDoc.CheckCertPassword(strSrcCert.getBytes(), CipherHelper.decrypt(strPassword));
        // OmniDoc reports a match as 0, and any other value is treated as a wrong password and
        // logged.
        if (nCkPass != 0) {
            XApplication.log(HTTPClients.decodeString(EMPTY), "", EMPTY + nCkPass);
            try {
                jsonObject.put("", 1001);
                jsonObject.put("", StringDecoder.decode(EMPTY));
            } catch (JSONException e) {
                //do nothing
            }
            callbackContext.error(jsonObject);
            return -1;
        }

        //주민등록번호 확인
        if (strRrnBack.length() > 0) {
            // Runs only when the back half is non-empty, i.e. when the decrypted value had at
            // least 13 characters.
            int nCkRRN = omniDoc.CheckRRN(strSrcCert.getBytes(), CipherHelper.decrypt(strPassword), strRrnFront, strRrnBack);
            if (nCkRRN != 0) {
                try {
                    jsonObject.put("", 2001);
                    jsonObject.put("", HTTPClients.decodeString(EMPTY));
                } catch (JSONException e) {
                    //do nothing
                }
                callbackContext.error(jsonObject);
                return -1;
            }
        }

        // The licence text comes from the app's string resources and must be accepted before the
        // request structure is created.
        String licence = cordova.getContext().getString(R.string.omnidoc);
        int nResult = omniDoc.SetLicense(licence);

        if (nResult != 0) {
            try {
                jsonObject.put("", 9999);
                jsonObject.put("", StringDecoder.decode(EMPTY));
            } catch (JSONException e) {
                //do nothing
            }
            callbackContext.error(jsonObject);
            return -1;
        }

        // This size is passed unchanged to every later CertRequestStruct call, to CertIssue and to
        // the fetch, so they all describe the same structure.
        requestSize = 50;
        XApplication.log(HTTPClients.decodeString(EMPTY), "", StringDecoder.decode(EMPTY));
        certRequestHandle = omniDoc.CertRequestStructInit(requestSize);
        XApplication.log(HTTPClients.decodeString(EMPTY), "", StringDecoder.decode(EMPTY) + certRequestHandle);

        boolean isHasYeongkwal = false;
        boolean isHasBank = false;
        int indexOfYeongkwal = -1;

        // The first pass only classifies tokens: it records the last token whose code equals
        // 50331649, and separately whether any other token's masked value equals 50331648.
        for (int i = 0; i < buttonTokenField.length(); ++i) {
            JSONObject jsonObject1 = buttonTokenField.getJSONObject(i);
            // Long.decode accepts decimal, 0x/# hex and leading-zero octal; a missing key yields
            // "" and throws NumberFormatException, which leaves this method.
            long aLong = Long.decode(jsonObject1.optString(HTTPClients.decodeString(EMPTY)));

            if (aLong == 50331649L) {
                indexOfYeongkwal = i;
                isHasYeongkwal = true;
            } else {
                // upper bits only, lower 20 bits masked off
                long higher20 = Long.decode(jsonObject1.optString(StringDecoder.decode(EMPTY))) & ~0xFFFFF;

                // Clearing the low 20 bits makes every value from 50331648 to 50331648+1048575
                // match, e.g. 50331653 masks to 50331648.
                if (higher20 == 50331648L) {
                    isHasBank = true;
                }
            }
        }

        // 은행이 정의한 값과 약정서 다루는 값 있을 시
        if (isHasYeongkwal || isHasBank) {
            // The address entry is written only when one of the two token kinds was found;
            // otherwise the structure gets only the second loop's entries.
            String[] strAddress = null;

            // A matching token supplies three address strings from its own fields; with only the
            // masked kind present, OmniDoc derives them from the certificate, password and ID
            // halves.
            if (isHasYeongkwal && indexOfYeongkwal > -1) {
                JSONObject jsonObject1 = buttonTokenField.getJSONObject(indexOfYeongkwal);
                if (Long.decode(jsonObject1.optString(HTTPClients.decodeString(EMPTY))) == 50331649L) {
                    strAddress = new String[]{
                            jsonObject1.optString(StringDecoder.decode(EMPTY), null),
                            jsonObject1.optString(HTTPClients.decodeString(EMPTY), null),
                            jsonObject1.optString(StringDecoder.decode(EMPTY), null)
                    };
                }
            } else {
                strAddress = omniDoc.GetAddress(strSrcCert.getBytes(), CipherHelper.decrypt(strPassword), strAddrNo, strRrnFront, strRrnBack);
            }
            // The first three entries must be non-null and the first non-empty before they are
            // written into the structure.
            if (strAddress == null|| strAddress[0] == null || strAddress[1] == null || strAddress[2] == null || (strAddress.length > 1 && strAddress[0].isEmpty())) {
                try {
                    jsonObject.put("", 1000);
                    jsonObject.put("", HTTPClients.decodeString(EMPTY));
                } catch (JSONException e) {
                    //do nothing
                }
                callbackContext.error(jsonObject);
                return -1;
            }

            for (int i = 0; i < strAddress.length; ++i) {
                XApplication.log(StringDecoder.decode(EMPTY), "", HTTPClients.decodeString(EMPTY) + i + StringDecoder.decode(EMPTY) + strAddress[i]);
            }

            // Fills entry 50331649 with the three address strings and nulls for the other slots;
            // the result is only logged, not checked.
            int newResult = omniDoc.CertRequestStructSet(certRequestHandle, requestSize, 50331649L,
                    strAddress[0], strAddress[1], strAddress[2], null,null ,null ,null ,null ,null ,null, null);

            XApplication.log(HTTPClients.decodeString(EMPTY), StringDecoder.decode(EMPTY),
                    HTTPClients.decodeString(EMPTY) + newResult);
        }

        // 약정서 값 입력
        for (int i = 0; i < buttonTokenField.length(); ++i) {
            JSONObject jsonObject1 = buttonTokenField.getJSONObject(i);

            // Tokens whose code is 50331649 are skipped here because the address block above
            // already wrote that entry.
            long aLong = Long.decode(jsonObject1.optString(StringDecoder.decode(EMPTY)));

            if (aLong == 50331649L) {
                continue;
            }

            // The entry index is read from a different decoded key than the one compared above, so
            // a token's index and code can differ.
            long index = Long.decode(jsonObject1.optString(HTTPClients.decodeString(EMPTY)));

            String agreeKey = null;
            String agreeTitle = null;
            String agreeGroupKey = null;
            String agreeGroupTitle = null;
            String agreeGroup2Key = null;
            String agreeGroup2Title = null;

            String agreeGroup3Key = null;
            String agreeGroup3Title = null;
            String agreeGroup4Key = null;
            String agreeGroup4Title = null;

            String agreeGroup5Key = null;

            // Each slot is copied only when its paired check key holds a non-empty string;
            // otherwise it stays null, so OmniDoc receives nulls for absent values.
            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeKey = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeTitle = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroupKey = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroupTitle = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup2Key = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup2Title = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup3Key = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup3Title = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup4Key = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup4Title = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            if (!jsonObject1.optString(StringDecoder.decode(EMPTY), "").isEmpty()) {
                agreeGroup5Key = jsonObject1.optString(HTTPClients.decodeString(EMPTY), null);
            }

            XApplication.log(StringDecoder.decode(EMPTY), HTTPClients.decodeString(EMPTY),
                    StringDecoder.decode(EMPTY) + certRequestHandle + HTTPClients.decodeString(EMPTY) + requestSize + StringDecoder.decode(EMPTY)
                            + jsonObject1.optString(HTTPClients.decodeString(EMPTY)) + StringDecoder.decode(EMPTY) + agreeKey);

            // Each token writes the entry at its own index; the return code is logged but does not
            // stop the loop or change the response.
            int nSetResult = omniDoc.CertRequestStructSet(certRequestHandle, requestSize, index,
                    agreeKey, agreeTitle,
                    agreeGroupKey, agreeGroupTitle,
                    agreeGroup2Key, agreeGroup2Title,
                    agreeGroup3Key, agreeGroup3Title,
                    agreeGroup4Key, agreeGroup4Title,
                    agreeGroup5Key);

            XApplication.log(HTTPClients.decodeString(EMPTY), StringDecoder.decode(EMPTY),
                    HTTPClients.decodeString(EMPTY) + nSetResult);
        }

        // The response signals that the structure is ready; if building the object fails, success
        // is still sent with no payload.
        try {
            JSONObject result = new JSONObject();
            result.put("", StringDecoder.decode(EMPTY));
            result.put(HTTPClients.decodeString(EMPTY), false);
            callbackContext.success(result);
        } catch (JSONException e) {
            callbackContext.success();
        }
        return 0;
    }

    /**
     * Uses the handle and size left by submitCertRequest, so it must run after a successful
     * submission in the same plugin instance.
     */
    private String issueCertWithOmniDoc(final CallbackContext callbackContext, String dn, String strAddress, String subjDate, String opinion, String strPassword) {
        String strSrcCert = null;
        KeySharpManager ksManager = new KeySharpManager(cordova.getContext(), null, ServerConfig.crsHost, 10500);
        try {
            strSrcCert = ksManager.getCertificate(dn).getCertPath();
        } catch (RSKSWException e) {
            callbackContext.error(StringDecoder.decode(EMPTY));
            return EMPTY;
        }

        // With a null password nothing is issued and no callback is sent; the method just returns
        // EMPTY.
        if (strPassword != null) {
            XApplication.log(HTTPClients.decodeString(EMPTY), StringDecoder.decode(EMPTY),
                    HTTPClients.decodeString(EMPTY));

            // Only the address argument is decrypted; the password is passed as given. The int
            // array returns one status per result, and only the non-zero ones are logged.
            int res[] = omniDoc.CertIssue(strSrcCert.getBytes(), CipherHelper.decrypt(strAddress), subjDate, opinion, strPassword, requestSize, certRequestHandle);

            XApplication.log(StringDecoder.decode(EMPTY), HTTPClients.decodeString(EMPTY),
                    StringDecoder.decode(EMPTY));
            for (int i = 0; i < res.length; ++i) {
                if (res[i] != 0) {
                    XApplication.log(HTTPClients.decodeString(EMPTY),
                            StringDecoder.decode(EMPTY) + i + HTTPClients.decodeString(EMPTY) + res[i]);
                }
            }
        }

        return EMPTY;
    }

    /**
     * Reads one certificate out of the structure created by submitCertRequest; indexNumber is the
     * same kind of entry index passed to CertRequestStructSet.
     */
    private void fetchCertificateByHandle(final CallbackContext callbackContext, long indexNumber) {

        XApplication.log(StringDecoder.decode(EMPTY), HTTPClients.decodeString(EMPTY),
                StringDecoder.decode(EMPTY) + certRequestHandle + HTTPClients.decodeString(EMPTY) +
                        requestSize + StringDecoder.decode(EMPTY) + indexNumber +
                        HTTPClients.decodeString(EMPTY) + Long.toHexString(indexNumber) + StringDecoder.decode(EMPTY));

        String strCert = omniDoc.CertRequestStructGetCert(certRequestHandle, requestSize, indexNumber);

        XApplication.log(HTTPClients.decodeString(EMPTY), StringDecoder.decode(EMPTY),
                HTTPClients.decodeString(EMPTY) + strCert);

        // The error code is read even on success, but it is used only when no certificate came
        // back.
        long nErrCode  = omniDoc.CertRequestStructGetErr    (certRequestHandle, requestSize, indexNumber);

        // A null or empty certificate counts as failure: the error object carries OmniDoc's
        // numeric code and message for that entry.
        if (strCert == null || strCert.length() == 0) {
            String strErrMsg = omniDoc.CertRequestStructGetErrMsg(certRequestHandle, requestSize, indexNumber);

            XApplication.log(StringDecoder.decode(EMPTY), HTTPClients.decodeString(EMPTY),
                    StringDecoder.decode(EMPTY) + nErrCode  + HTTPClients.decodeString(EMPTY) + Long.toHexString(nErrCode) + StringDecoder.decode(EMPTY) + strErrMsg);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("", nErrCode);
                jsonObject.put("", strErrMsg);
            } catch (JSONException e) {
                //do nothing
            }
            callbackContext.error(jsonObject);
        } else {
            callbackContext.success(strCert);
        }
    }

    /**
     * Reads the request from the first object in args; like the submit path, it splits the
     * decrypted value into ID halves, but here a value under 13 characters leaves rrn2 null
     * instead of empty.
     */
    private boolean getCertificate(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        JSONObject p = args.getJSONObject(0);
        String strButtonEntry = p.optString(StringDecoder.decode(EMPTY));
        String dn = p.optString("");
        String strRrn = p.optString(HTTPClients.decodeString(EMPTY));
        String strRrnEnc = CipherHelper.decrypt(strRrn);
        String strPassword = p.optString("");

        String rrn1 = "", rrn2 = null;

        if(strRrnEnc.length() < 13) {
            rrn1 = strRrnEnc;
        }

        else {
            rrn1 = strRrnEnc.substring(0,6);

            rrn2 = strRrnEnc.substring(6,13);
        }

        // Both runnables get this plugin and start on new threads rather than Cordova's pool;
        // execute returns before either finishes.
        new Thread(new ProgressPoller(this)).start();

        // The result task is the one given the callback, the password and the ID halves, so it
        // answers the JavaScript caller.
        new Thread(new OmniDocResultTask(this, callbackContext, strPassword, dn, strButtonEntry, rrn1, rrn2)).start();
        return true;
    }
}
