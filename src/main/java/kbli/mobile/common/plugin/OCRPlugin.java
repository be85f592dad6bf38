/*
 * Launches an ID-card OCR activity and returns its recognition results to JavaScript as one JSON
 * object. execute stores the callback context and, for one action, calls startScan, which checks a
 * system feature before launching the scan activity with a shared key. onActivityResult decrypts
 * the recognised field list and the captured image with that same key. It then builds fields that
 * depend on the recognised card type, adds the image as Base64 text, and resolves the stored
 * context. A later execute call replaces the context before an earlier scan returns.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.AppUpdater;
import app.cert.handler.BackPressExitHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Base64;

import com.module.selvyocr.idcard.SelvyOCRActivity;
import com.rallelix.selvyocr.idcard.ImageRecognizer;
import com.softforum.xecure.XApplication;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCRPlugin extends CordovaPlugin {

    /**
     * Checked in onActivityResult, so results from other request codes are reported as a cancel.
     */
    private static final int REQUEST_CODE_OCR = 10001;
    private static final String LOG_TAG = "OCRPlugin";

    /**
     * Sent to the scan activity and used again for every decrypt call; both sides must use the
     * same value.
     */
    private static final String RALLELIX_KEY = "RALLELIX";

    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        // Any other action is ignored, yet true is still returned, so the caller gets no reply.
        if (BackPressExitHelper.xorDecode("").equals(action)) {
            startScan();
        }

        return true;
    }

    /**
     * A null list yields an empty object; otherwise the list is decrypted in place and fields are
     * picked by enum ordinal.
     */
    private JSONObject parseRecognition(ArrayList<String> recognition) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        if (recognition != null) {

            // 인식된 결과가 SelvasAI모듈로 암호화되어 오기때문에 복호화 처리
            for (int i = 0; i < recognition.size(); i++) {
                String enc = ImageRecognizer.decrypt(recognition.get(i), RALLELIX_KEY);
                // Replacing entries in place changes the caller's list, and all later reads by
                // index rely on the entries already being decrypted.
                recognition.set(i, enc);
            }

            XApplication.log(AppUpdater.xorDecode(""), LOG_TAG, BackPressExitHelper.xorDecode(""));

            // Reads by ordinal assume the list reaches the highest ordinal used; a shorter list
            // throws IndexOutOfBoundsException, which the JSONException handler in
            // onActivityResult does not catch.
            String strType = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.TYPE.ordinal());
            String strName = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.NAME.ordinal());
            String strIssueDate = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.ISSUE_DATE.ordinal());

            jsonObject.put(AppUpdater.xorDecode(""), strType);
            jsonObject.put(BackPressExitHelper.xorDecode(""), strName);
            jsonObject.put(AppUpdater.xorDecode(""), strIssueDate);

            XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode("") + strType);
            XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode("") + strName);
            XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode("") + strIssueDate);

            // One card type adds nation and resident status; every other type adds organization,
            // and the nested check adds licence fields for one more type. A null type throws
            // NullPointerException here.
            if (strType.equalsIgnoreCase(BackPressExitHelper.xorDecode(""))) {

                String strRegNumber = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal());
                String strNation = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.NATION.ordinal());
                String strResidentStatus = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.RESIDENT_STATUS.ordinal());

                jsonObject.put(AppUpdater.xorDecode(""), strRegNumber);
                jsonObject.put(BackPressExitHelper.xorDecode(""), strNation);
                jsonObject.put(AppUpdater.xorDecode(""), strResidentStatus);

                // The registration number itself is not written to the log
                XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode(""));
                XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode("") + strNation);
                XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode("") + strResidentStatus);
            } else {

                String strRegNumber = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.REGISTRATION_NUMBER.ordinal());
                String strOrganization = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.ORGANIZATION.ordinal());

                jsonObject.put(BackPressExitHelper.xorDecode(""), strRegNumber);
                jsonObject.put(AppUpdater.xorDecode(""), strOrganization);

                // The registration number itself is not written to the log
                XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode(""));
                XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, AppUpdater.xorDecode("") + strOrganization);

                if (strType.equalsIgnoreCase(BackPressExitHelper.xorDecode(""))) {

                    // These four fields are read only for the type matched by the nested check;
                    // other non-first types stop after organization.
                    String strLicenseNumber = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.LICENSE_NUMBER.ordinal());
                    String strAcfn = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.ACFN.ordinal());
                    String strLicenseDate = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.LICENSE_APTITUDE_DATE.ordinal());
                    String strLicenseType = recognition.get(ImageRecognizer.RECOG_FIELD_IDCARD.LICENSE_TYPE.ordinal());

                    jsonObject.put(AppUpdater.xorDecode(""), strLicenseNumber);
                    jsonObject.put(BackPressExitHelper.xorDecode(""), strAcfn);
                    jsonObject.put(AppUpdater.xorDecode(""), strLicenseDate);
                    jsonObject.put(BackPressExitHelper.xorDecode(""), strLicenseType);

                    XApplication.log(AppUpdater.xorDecode(""), LOG_TAG, BackPressExitHelper.xorDecode("") + strLicenseNumber);
                    XApplication.log(AppUpdater.xorDecode(""), LOG_TAG, BackPressExitHelper.xorDecode("") + strAcfn);
                    XApplication.log(AppUpdater.xorDecode(""), LOG_TAG, BackPressExitHelper.xorDecode("") + strLicenseDate);
                    XApplication.log(AppUpdater.xorDecode(""), LOG_TAG, BackPressExitHelper.xorDecode("") + strLicenseType);
                }
            }
        }

        return jsonObject;
    }

    private String encodeImage(byte[] imageBuffer, Rect rectRecogResInBitmap, Rect rectOptionRecongResInBitmap, Rect rectFaceInBitmap) {
        // The buffer arrives encrypted with the same key as the text fields, so it must be
        // decrypted before encoding.
        byte rawImageByte[] = null;
        // 암호화되어 온 이미지를 먼저 복호화합니다.
        rawImageByte = ImageRecognizer.decrypt(imageBuffer, RALLELIX_KEY);

        // NO_WRAP keeps the Base64 output on one line with no newline characters, so it can sit in
        // a JSON string as is.
        byte[] encodedBytes = Base64.encode(rawImageByte, Base64.NO_WRAP); // base64 string return NO_WRAP
        String base64EncodedImage = new String(encodedBytes);

        return base64EncodedImage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        XApplication.log(BackPressExitHelper.xorDecode(""), LOG_TAG, BackPressExitHelper.xorDecode("") + resultCode);

        // All three conditions must hold; a cancelled scan, a missing intent or another request
        // code all report "cancel".
        if (resultCode == Activity.RESULT_OK && intent != null && requestCode == REQUEST_CODE_OCR) {

            byte[] imageBytes = intent.getByteArrayExtra(BackPressExitHelper.xorDecode(""));
            Rect rectRecogResInBitmap = intent.getParcelableExtra(AppUpdater.xorDecode(""));
            Rect rectOptionRecongResInBitmap = intent.getParcelableExtra(BackPressExitHelper.xorDecode(""));
            Rect rectFaceInBitmap = intent.getParcelableExtra(AppUpdater.xorDecode(""));

            try {
                // Read inside the try block so a JSONException from parseRecognition or put is
                // reported as "error".
                ArrayList<String> recognition = intent.getStringArrayListExtra(BackPressExitHelper.xorDecode(""));

                JSONObject dataJSON = parseRecognition(recognition);
                // The image is added after the recognised fields, under its own key.
                dataJSON.put(AppUpdater.xorDecode(""), encodeImage(imageBytes, rectRecogResInBitmap, rectOptionRecongResInBitmap, rectFaceInBitmap));

                callbackContext.success(dataJSON);
            } catch (JSONException e) {
                callbackContext.error("error");
            }
        } else {
            callbackContext.error("cancel");
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void startScan() {
        try {
            // When the device lacks the feature, no activity starts and no callback is sent.
            if (hasRequiredFeature(cordova.getActivity())) {
                Intent intent = new Intent(cordova.getActivity(), SelvyOCRActivity.class);
                intent.putExtra(BackPressExitHelper.xorDecode(""), RALLELIX_KEY);
                // A fixed boolean option is passed with the shared key.
                intent.putExtra(AppUpdater.xorDecode(""), true);
                cordova.startActivityForResult(this, intent, REQUEST_CODE_OCR);
            }
        } catch (ActivityNotFoundException e) {
            // The error text is a hand-built JSON string with code -1, not a JSONObject.
            callbackContext.error(String.format(
                    "{\"code\":\"-1\",\"message\":\"%s\"}",
                    BackPressExitHelper.xorDecode("")
            ));
        }
    }

    private boolean hasRequiredFeature(Context context) {
        // Delegates to PackageManager.hasSystemFeature with a single feature name.
        return context.getPackageManager().hasSystemFeature(AppUpdater.xorDecode(""));
    }
}
