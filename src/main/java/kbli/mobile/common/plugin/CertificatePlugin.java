/*
 * Bridges web-side actions to a native certificate library, so that stored certificates can be
 * listed, searched, used to sign data, re-passworded, deleted, exported and imported. execute
 * queues each action on Cordova's thread pool as an ExecuteRunnable holding this plugin, the
 * action name, the arguments and the callback. The static ...For methods and field accessors let
 * other classes reach the private operations and the shared keySharpManager and pendingCallback
 * fields through a host plugin. Results return as a JSONObject or JSONArray through
 * CallbackContext success or error. The export and import steps need keySharpManager to be set
 * first, and the export step also needs pendingCallback.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.ExecuteRunnable;
import app.cert.handler.KeySharpEventHandler;
import app.cert.handler.ServerConfig;

import com.dordabex.dalleria.ksw2cs.KeySharpManager;
import com.dalleria.ksw.RSKSWException;
import com.softforum.xecure.XApplication;
import com.softforum.xecure.XecureSmart;
import com.softforum.xecure.core.CoreWrapper;
import com.softforum.xecure.crypto.CertMgr;
import com.softforum.xecure.crypto.SignEnvelopMgr;
import com.softforum.xecure.util.XCoreUtil;
import com.softforum.xecure.util.XDetailData;
import com.softforum.xecure.util.XDetailDataParser;
import com.softforum.xecure.util.XUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import kbli.mobile.common.plugin.Multipart.VolleySingleton;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each operation reports its result once through a CallbackContext and returns nothing useful. The
 * exception is changePassword, which returns a status code that the caller must deliver.
 */
public class CertificatePlugin extends CordovaPlugin {
    private final static String codeKey = "code";
    private final static String messageKey = "message";
    private final static String returnCodeKey = "returnCode";
    private final static String signedDataKey = "signedData";
    private final static String passwordKey = "password";
    private final static String signDataName = "signData";
    private final static String newPasswordKey = "new_password";
    private final static String oldPasswordKey = "old_password";
    /**
     * Key under which verifyAndSignData stores the VID info from XecureSmart.GetVidInfo.
     */
    private final static String vidInfoKey = "";
    private final static String secureKeyName = "secureKey";
    private final static String valueKey = "value";
    private final static String subjectRdnName = "subject_rdn";
    private final static String logTag = "CertificatePlugin";
    private final static String blankValue = "";
    private final static String blankLabel = "";

    /**
     * Stays null until setKeySharpManager assigns it. exportCertificates, startImport1 and
     * startImport2 call it with no null check, so it must be set before any of them runs.
     */
    private KeySharpManager keySharpManager = null;
    /**
     * The only callback exportCertificates can use to report a rejected certificate name, because
     * that method takes no CallbackContext. It must be set through setPendingCallback before an
     * export with a short or null name.
     */
    private CallbackContext pendingCallback = null;
    /**
     * Built once per plugin instance with a reference back to this plugin, so the handler can act
     * on the same host.
     */
    public KeySharpManager.KeySharpListener keySharpListener = new KeySharpEventHandler(this);

    /**
     * Like the other static ...For methods, this only forwards to the private method on the given
     * host. It adds no checks, so every precondition of the target method still applies.
     */
    public static void startImport1For(CertificatePlugin host)  {
        host.startImport1();
    }

    public static void signDataOnlyFor(CertificatePlugin host, CallbackContext callbackContext, int mediaType, String idNumber, String password, String subjectRdn, String secureKeyID, String signData, byte[] checkSum) {
        host.signDataOnly(callbackContext, mediaType, idNumber, password, subjectRdn, secureKeyID, signData, checkSum);
    }

    public static int changePasswordFor(CertificatePlugin host, int nMediaType, String oldPassword, String newPassword, String secureKeyID, byte[] checkSum)  {
        return host.changePassword(nMediaType, oldPassword, newPassword, secureKeyID, checkSum);
    }

    public static KeySharpManager getKeySharpManager(CertificatePlugin host)  {
        return host.keySharpManager;
    }

    /**
     * Returns the value just assigned, so a call can be chained or tested inline.
     */
    public static KeySharpManager setKeySharpManager(CertificatePlugin host, KeySharpManager keySharpManager)  {
        return host.keySharpManager = keySharpManager;
    }

    public static CallbackContext getPendingCallback(CertificatePlugin host)  {
        return host.pendingCallback;
    }

    public static CallbackContext setPendingCallback(CertificatePlugin host, CallbackContext pendingCallback)  {
        return host.pendingCallback = pendingCallback;
    }

    public static void startImport2For(CertificatePlugin host)  {
        host.startImport2();
    }

    public static void exportCertificatesFor(CertificatePlugin host, String certName, String firstPart, String secondPart, String thirdPart) throws RSKSWException {
        host.exportCertificates(certName, firstPart, secondPart, thirdPart);
    }

    public static void listCertificatesFor(CertificatePlugin host, CallbackContext callbackContext) throws JSONException {
        host.listCertificates(callbackContext);
    }

    public static void findCertificatesByValueFor(CertificatePlugin host, CallbackContext callbackContext, int index, String value) throws Exception {
        host.findCertificatesByValue(callbackContext, index, value);
    }

    public static void verifyAndSignDataFor(CertificatePlugin host, CallbackContext callbackContext, int mediaType, String signData, String subjectRdn, String password, String idNumber, String secureKeyID, byte[] checkSum) throws JSONException {
        host.verifyAndSignData(callbackContext, mediaType, signData, subjectRdn, password, idNumber, secureKeyID, checkSum);
    }

    public static void signDataWithPasswordFor(CertificatePlugin host, CallbackContext callbackContext, int mediaType, String signData, String password, String secureKeyID, byte[] checkSum) throws JSONException {
        host.signDataWithPassword(callbackContext, mediaType, signData, password, secureKeyID, checkSum);
    }

    public static void deleteCertificateFor(CertificatePlugin host, CallbackContext callbackContext, String subjectRDN) throws JSONException {
        host.deleteCertificate(callbackContext, subjectRDN);
    }

    /**
     * Always returns true, which only tells Cordova the call was taken. The real outcome,
     * including any unknown action name, is reported later from the background thread through
     * callbackContext.
     */
    @Override
    public boolean execute(String actionName, JSONArray args, CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new ExecuteRunnable(this, actionName, callbackContext, args));
        return true;
    }

    /**
     * Verifies the password, then produces a CMS signature and an envelope on one SignEnvelopMgr
     * and returns the value code, the VID info and the signed data. Any other verification result
     * becomes an error object.
     */
    private void signDataWithPassword(CallbackContext callbackContext, int mediaType, String signData, String password, String secureKeyID, byte[] checkSum) throws JSONException {
        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode(""));

        CertMgr cm = CertMgr.getInstance();
        XCoreUtil xUtil = new XCoreUtil();

        // A fresh XCoreUtil is read for lastErrCode and lastErrMsg right after this call, so
        // nothing may run in between that could change the library's last error.
        int retValue = cm.verifyPassword(mediaType, secureKeyID, checkSum, password);
        // Error code 22000015 does not stop the signing
        if (retValue == 0 || xUtil.lastErrCode() == 22000015) {
            SignEnvelopMgr signEvlMgr = new SignEnvelopMgr();
            // Both SignEnvelopMgr calls below take the same contextID. Because it comes from
            // hashCode, every call on this plugin instance reuses the same id.
            long contextID = hashCode();
            String signedData = signEvlMgr.signDataCMS(contextID, ServerConfig.drcaServer, mediaType, secureKeyID, checkSum, password, signData, 12);
            // Runs on the same context before getVidInfo is read, so the VID info returned belongs
            // to this envelope.
            signEvlMgr.envelopIdNum(contextID, ServerConfig.drcaServer, mediaType, secureKeyID, checkSum, password, signData);
            String vidInfo = signEvlMgr.getVidInfo();

            JSONObject result = new JSONObject();

            try {
                result.put(valueKey, retValue);
                result.put(blankValue, vidInfo);
                result.put(signedDataKey, signedData);
            } catch (JSONException ex){
                callbackContext.error(String.format("{\"code\":\"-1\",\"message\":\"%s\"}", "JSONException"));
            }

            callbackContext.success(result);

        } else {
            // Error shape: the verifyPassword result under returnCode, plus the library's last
            // error code and message.
            JSONObject result = new JSONObject();
            result.put(returnCodeKey, retValue);
            result.put(codeKey, xUtil.lastErrCode());
            result.put(messageKey, xUtil.lastErrMsg());

            callbackContext.error(result);
        }
    }

    /**
     * Needs a non-empty password and two verifyPassword results of 0 before signing through
     * XecureSmart. Every other path ends in callbackContext.error, with value holding -1 for an
     * empty password or the failing verification code otherwise.
     */
    private void verifyAndSignData(CallbackContext callbackContext, int mediaType, String signData, String subjectRdn, String password, String idNumber, String secureKeyID, byte[] checkSum) throws JSONException {
        // This and the following log calls only write diagnostics, and nothing they return is used
        // in the result.
        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode("") +
                        VolleySingleton.decode(""));

        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode("")
                        + mediaType +
                        VolleySingleton.decode(""));

        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode("") +
                        VolleySingleton.decode(""));

        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode("") +
                        VolleySingleton.decode(""));

        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode("")
                        + secureKeyID +
                        VolleySingleton.decode(""));

        XApplication.log(
                VolleySingleton.decode(""),
                CertificatePlugin.logTag,
                VolleySingleton.decode("") +
                        VolleySingleton.decode(""));

        CertMgr certMgr = CertMgr.getInstance();
        XCoreUtil xUtil = new XCoreUtil();

        String dsaData;
        // A null password throws NullPointerException here. An empty one skips the library and
        // returns the error object {value: -1}.
        if (password.length() > 0) {
            int retValue = certMgr.verifyPassword(mediaType, secureKeyID, checkSum, password);
            if (retValue == 0) {
                // Signing goes ahead only if this second check also returns 0.
                retValue = certMgr.verifyPassword(mediaType, secureKeyID, checkSum, password);
                if (retValue == 0) {
                    XApplication.log(
                            VolleySingleton.decode(""),
                            CertificatePlugin.logTag,
                            VolleySingleton.decode("")
                                    + retValue);

                    XecureSmart xecureSmart = XecureSmart.getInstance();

                    // The CA names go in as one comma-separated string. The password is passed
                    // through XUtil.decryptPassword with checkSum here, whereas verifyPassword
                    // received it unchanged.
                    dsaData = xecureSmart.CustomSignDataWithVID(
                            ServerConfig.drcaServer, "yessignCA,signGATE CA,SignKorea CA,CrossCertCA,NCASignCA,TradeSignCA,yessignCA Class 1,signGATE CA4,SignKorea CA2,CrossCertCA2,TradeSignCA2,yessignCA Class 2,signGATE CA5,CrossCertCA3,SignKorea CA3,TradeSignCA3",
                            subjectRdn, signData,
                            12, XUtil.decryptPassword(password, checkSum),
                            3, idNumber, mediaType, secureKeyID);

                    JSONObject result = new JSONObject();
                    result.put(valueKey, retValue);
                    // GetVidInfo is read from the same XecureSmart instance after signing, so it
                    // follows the CustomSignDataWithVID call above.
                    result.put(vidInfoKey, xecureSmart.GetVidInfo());
                    result.put(signedDataKey, dsaData);

                    callbackContext.success(result);

                } else {
                    // Same error shape as the outer branch, with the last library error added
                    // under keys from VolleySingleton.decode.
                    JSONObject object = new JSONObject();
                    object.put(valueKey, retValue);
                    object.put(VolleySingleton.decode(""), xUtil.lastErrCode());
                    object.put(VolleySingleton.decode(""), xUtil.lastErrMsg());

                    callbackContext.error(object);
                }
            } else {
                JSONObject object = new JSONObject();
                object.put(valueKey, retValue);
                object.put(VolleySingleton.decode(""), xUtil.lastErrCode());
                object.put(VolleySingleton.decode(""), xUtil.lastErrMsg());

                callbackContext.error(object);
            }
        } else {
            JSONObject object = new JSONObject();
            object.put(valueKey, -1);

            callbackContext.error(object);
        }
    }

    /**
     * Gathers certificates from every medium in the media list into one array in the brief JSON
     * form. An empty media list still produces a success callback with an empty array.
     */
    private void listCertificates(CallbackContext callbackContext) throws JSONException {
        ArrayList<XDetailData> result = new ArrayList<>();

        CertMgr cm = CertMgr.getInstance();
        String mediaIDList = cm.getMediaList(1400, 1, 1);

        // Each token must be a plain integer, otherwise Integer.parseInt throws
        // NumberFormatException, which escapes the method without a callback. For example, tokens
        // 1 and 2 add the parsed entries of medium 1 and then medium 2, in that order.
        StringTokenizer st = new StringTokenizer(mediaIDList, VolleySingleton.decode(""));
        int mediaID;
        String certTree;

        while (st.hasMoreTokens()) {
            mediaID = Integer.parseInt(st.nextToken()); // Certificate storage
            certTree = cm.getCertTree(mediaID, 2, 0, 5, "", null);
            // Parsed with type 3 to match the brief form, which certificateToJson rebuilds with
            // the same type.
            result.addAll(XDetailDataParser.parse(certTree, 3, mediaID));
        }

        JSONArray certs = new JSONArray();
        new SimpleDateFormat(VolleySingleton.decode(""));
        new Date();

        for (int i = 0; i < result.size(); i++) {
            JSONObject jsonObject = certificateToJson(result.get(i), true);
            certs.put(jsonObject);
        }

        callbackContext.success(certs);
    }

    /**
     * Lists certificates like listCertificates but parses them with type 0, and keeps only entries
     * whose field 7 equals value, ignoring case. No match still gives success with an empty array,
     * and a null value throws NullPointerException at the comparison.
     */
    private void findCertificatesByValue(CallbackContext callbackContext, int model, String value) throws Exception {
        ArrayList<XDetailData> result = new ArrayList<>();

        CertMgr certManager = CertMgr.getInstance();
        // The caller's model number is lowered by one before it reaches getMediaList, so model 3
        // asks for media list 2.
        String mediaIDList = certManager.getMediaList(model - 1, 1, 0);

        StringTokenizer st = new StringTokenizer(mediaIDList, VolleySingleton.decode(""));

        int mediaID;
        String certTree;

        while (st.hasMoreTokens()) {
            mediaID = Integer.parseInt(st.nextToken()); // Certificate Storage
            certTree = certManager.getCertTree(mediaID, 2, 0, 0, "", null);
            result.addAll(XDetailDataParser.parse(certTree, 0, mediaID));
        }

        JSONArray certificates = new JSONArray();

        for (int i = 0; i < result.size(); i++) {
            // Field 7 is the same field certificateToJson passes to XUtil.getCNFromRDN in the full
            // form, so matching is done against the whole RDN string rather than only its CN.
            if (value.equalsIgnoreCase(result.get(i).getValue(7))) {
                XApplication.log(VolleySingleton.decode(""), logTag, VolleySingleton.decode("") + value);
                // brief is false because these entries were parsed with type 0, and
                // certificateToJson rebuilds the data with the type that matches the flag.
                JSONObject cert = certificateToJson(result.get(i), false);
                certificates.put(cert);
            }
        }
        callbackContext.success(certificates);
    }

    /**
     * Copies the certificate values into a JSON object; the brief form holds fewer fields.
     */
    private JSONObject certificateToJson(XDetailData certObj, boolean brief) throws JSONException {
        XApplication.log(VolleySingleton.decode(""), logTag,
                VolleySingleton.decode(""));

        // The value array is wrapped in a new XDetailData built with type 3 for brief or 0 for
        // full. Calling this with a flag that does not match the parse type would read fields at
        // the wrong indices.
        String[] oValue = certObj.getValueArray();
        XDetailData xDetailData = new XDetailData(oValue, brief ? 3 : 0);
        certObj.getMediaID();

        JSONObject cert = new JSONObject();

        // The brief form writes eight entries and reads fields 3 and 1 twice under separate keys.
        // If two keys from VolleySingleton.decode were equal, JSONObject.put would keep only the
        // later value.
        if (brief) {
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(3));
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(1));
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(0));
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(2));
            // The common name is taken out of field 2 by XUtil.getCNFromRDN, while the line above
            // also stores that field unchanged.
            cert.put(VolleySingleton.decode(""), XUtil.getCNFromRDN(xDetailData.getValue(2)));
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(4));
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(1));
            cert.put(VolleySingleton.decode(""), xDetailData.getValue(3));

            return cert;
        }

        // The full form writes twenty-four entries reaching up to field 21. Fields 4, 6 and 7 are
        // written more than once, and field 7 is also stored as its CN twice.
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(4));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(12));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(0));
        cert.put(VolleySingleton.decode(""), XUtil.getCNFromRDN(xDetailData.getValue(7)));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(6));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(1));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(2));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(3));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(4));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(5));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(6));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(6));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(7));
        cert.put(VolleySingleton.decode(""), XUtil.getCNFromRDN(xDetailData.getValue(7)));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(9));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(10));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(7));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(21));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(14));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(13));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(16));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(17));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(18));
        cert.put(VolleySingleton.decode(""), xDetailData.getValue(19));

        return cert;
    }

    /**
     * Deletes by subject DN from storage 1401 and sends {"code": n} in both cases: through success
     * when n is 0, otherwise through error with the same object.
     */
    private void deleteCertificate(CallbackContext callbackContext, String strSubjectDN) throws JSONException {
        CertMgr certMgr = CertMgr.getInstance();
        int nerrDelCert = certMgr.deleteCertificateWithSubjectDN(1401, 3, strSubjectDN);
        JSONObject output = new JSONObject();
        output.put("code", nerrDelCert);
        if (nerrDelCert == 0) {
            callbackContext.success(output);
        } else {
            callbackContext.error(output);
        }
    }

    // Returns 3 when the old password is empty or wrong, 4 when the new one is empty,
    // 1 or 2 from the password format check, 5 when the change fails and 0 otherwise.
    private int changePassword(int nMediaType, String oldPassword, String newPassword, String secureKeyID, byte[] checkSum) {
        // Starts at 0, and no branch below resets it when checkPasswordFormat returns a value
        // other than 0, 1 or 2. In that case the method returns 0 without calling
        // cmgr.changePassword.
        int status = 0;

        CertMgr cmgr = CertMgr.getInstance();
        // A null oldPassword throws NullPointerException here, and a null newPassword throws it at
        // the length check below.
        if (oldPassword.length() > 0) {
            int retValue = cmgr.verifyPassword(nMediaType, secureKeyID, checkSum, oldPassword);
            // This value survives only when it is 0. Any other verification result is replaced by
            // 3 in the else branch.
            status = retValue;
            if (retValue == 0) {
                if (newPassword.length() == 0) {
                    status = 4;
                } else {
                    if (XUtil.checkPasswordFormat(newPassword) == 0) {
                        status = cmgr.changePassword(nMediaType, secureKeyID, checkSum, oldPassword, newPassword);
                        // Any non-zero result from the library becomes 5, so its own code is lost.
                        // For example, a return of 7 is reported as 5.
                        if (status != 0) status = 5;
                    } else if (XUtil.checkPasswordFormat(newPassword) == 1) {
                        status = 1;
                    } else if (XUtil.checkPasswordFormat(newPassword) == 2) {
                        status = 2;
                    }
                }
            } else {
                status = 3;
            }
        } else {
            status = 3;
        }
        return status;
    }

    /**
     * Joins the three code parts and trims only the outer whitespace. For example, " 1234", "5678"
     * and "9012 " give "123456789012", and a null part adds the text "null", as Java concatenation
     * does.
     */
    private void exportCertificates(String certName, String firstPart, String secondPart, String thirdPart) throws RSKSWException {
        String exportCode = (firstPart + secondPart + thirdPart).trim();

        // The name must be at least two characters. In that case the sign certificate and key and
        // the KM certificate and key are read raw from storage 1401 and handed to exportStart,
        // otherwise the error goes to pendingCallback.
        if (certName != null && certName.length() > 1) {
            byte[] signCert = CoreWrapper.getExportRawSignCert(1401, certName);
            byte[] signKey = CoreWrapper.getExportRawSignKey(1401, certName);
            byte[] kmCert = CoreWrapper.getExportRawKmCert(1401, certName);
            byte[] kmKey = CoreWrapper.getExportRawKmKey(1401, certName);

            keySharpManager.exportStart(exportCode, signCert, signKey, kmCert, kmKey);
        }
        else {
            pendingCallback.error(String.format("{\"code\":\"-1\",\"message\":\"%s\"}", VolleySingleton.decode("")));
        }

    }

    /**
     * Only starts the first import step on the manager, and keySharpManager must already be set.
     */
    private void startImport1() {
        keySharpManager.import1Start();
    }

    private void startImport2() {
        keySharpManager.import2Start();
    }

    /**
     * Same flow as signDataWithPassword except that idNumber, not signData, is enveloped, and only
     * a verification result of exactly 0 allows signing. An empty password is answered through
     * respond with -1.
     */
    private void signDataOnly(CallbackContext callbackContext, int mediaType, String idNumber, String password, String subjectRdn, String secureKeyID, String signData, byte[] checkSum) {
        XApplication.log(VolleySingleton.decode(""),
                logTag,
                VolleySingleton.decode(""));

        CertMgr cmgr = CertMgr.getInstance();

        if (password.length() > 0) {

            int retValue = cmgr.verifyPassword(mediaType, secureKeyID, checkSum,
                    password);

            if (retValue != 0) {
                // respond with false always sends an empty error string, so retValue does not
                // reach the web side.
                respond(callbackContext, false, retValue);
            } else {
                SignEnvelopMgr sm = new SignEnvelopMgr();
                // As in signDataWithPassword, the shared contextID ties signDataCMS and
                // envelopIdNum to one context before getVidInfo is read.
                long contextID = this.hashCode();

                String dsaData = sm.signDataCMS(contextID, ServerConfig.drcaServer,
                        mediaType, secureKeyID, checkSum, password,
                        signData,
                        12);

                sm.envelopIdNum(contextID, ServerConfig.drcaServer,
                        mediaType, secureKeyID, checkSum,
                        password, idNumber);
                String vidInfo = sm.getVidInfo();

                XApplication.log(VolleySingleton.decode(""),
                        logTag,
                        VolleySingleton.decode("") + dsaData + VolleySingleton.decode(""));
                XApplication.log(VolleySingleton.decode(""),
                        logTag,
                        VolleySingleton.decode("") + vidInfo + VolleySingleton.decode(""));

                JSONObject result = new JSONObject();
                try {
                    result.put("value", retValue);
                    result.put("", vidInfo);
                    result.put("signedData", dsaData);
                } catch (JSONException ex) {
                    callbackContext.error(String.format("{\"code\":\"-1\",\"message\":\"%s\"}", "JSONException"));
                    XApplication.log(VolleySingleton.decode(""),
                            logTag,
                            "JSONException");
                } catch (Exception e){
                    callbackContext.error(String.format("{\"code\":\"-1\",\"message\":\"%s\"}", VolleySingleton.decode("")));
                    XApplication.log(VolleySingleton.decode(""),
                            logTag,
                            VolleySingleton.decode(""));
                }
                // Runs after the try block whatever happened in it, passing the result object
                // unchanged to callbackContext.success.
                respond(callbackContext, true, result);
            }

        } else {
            respond(callbackContext, false, -1);

        }

    }

    /**
     * A JSONObject is used as the output as it stands, and any other value is wrapped as {"value":
     * result}. action chooses success with that output, or error with an empty string that ignores
     * it.
     */
    private void respond(CallbackContext callbackContext, boolean action, Object result) {
        try {
            JSONObject output = (new JSONObject());
            if(result instanceof JSONObject) {
                output = (JSONObject) result;
            } else {
                output.put("value", result);
            }
            if(action) {
                callbackContext.success(output);
            } else {
                callbackContext.error("");
            }
        } catch (JSONException e) {
            // Reached only if wrapping a non-JSONObject value fails, and it sends a fixed
            // JSON-formatted string with code -1.
            callbackContext.error(String.format("{\"code\":\"-1\",\"message\":\"%s\"}", "JSONException"));
        }
    }
}
