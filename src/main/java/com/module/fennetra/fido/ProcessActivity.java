/*
 * Runs one FIDO operation as a short-lived activity. onCreate reads the caller's extras into
 * fields, configures the SDK and asks it for a device ID, and the SDK's getDeviceID callback then
 * picks a start method by actionType. Each start method, and each getFIDO_*_Reply callback, posts
 * a JSON body to FIDOConfig.serverUrl plus a path field, with this activity as the HTTP callback.
 * onResponse routes each server reply by the last segment of its URL, either back into the SDK or
 * to finishWithResult, which ends the activity. The request fields and the static fidoKeyId are
 * the state these steps share.
 */
package com.module.fennetra.fido;

import app.cert.handler.KeyButton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.fennetra.fidolib.Const;
import com.fennetra.fidolib.Data;
import com.fennetra.fidolib.FIDOSdk;
import com.fennetra.fidolib.ResultAPI;
import com.fennetra.fidolib.network.KFTCHttpNetworkTool;
import com.fennetra.fidolib.utils.SLog;
import com.softforum.xecure.XActivityIDs;

import de.appplant.cordova.plugin.notification.Options;

import java.io.IOException;
import java.util.StringTokenizer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.camera.FileHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultAPI so the SDK can hand results back, and okhttp's Callback so network replies
 * arrive in onResponse or onFailure. The public fields are request parameters copied from the
 * launching intent and forwarded in later JSON bodies.
 */
public class ProcessActivity extends Activity implements Const, ResultAPI, Callback{
    private FIDOSdk sdk = null;
    /**
     * Authenticator type from the intent, 100 when the extra is absent; it goes into most request
     * bodies, the SDK calls and the success bundles.
     */
    private int authType;
    /**
     * Null until getDeviceID stores it; the start methods are called from there, so their bodies
     * carry the device ID.
     */
    private String deviceId = null;
    public String userId = null;
    public String authCode = null;
    public String sessionKey = null;
    public String extraData = null;
    public String challenge = null;
    public String authData = null;
    public String signature = null;
    public String authOption = null;
    public String trxId = null;
    public String extraInfo = null;

    /**
     * Path fields appended to FIDOConfig.serverUrl. onResponse recognizes which request a reply
     * answers by comparing the last URL segment, so a path and the string it is compared with
     * there have to agree.
     */
    private String startRegPath = "";
    private String regReplyPath = "";
    private String authStartPath = "";
    private String authReplyPath = "";
    private String pubNidcnPath = "";
    private String deregPath = "";
    private String privateAuthPath = "";
    private String nidcnPath = "";
    private String publicAuthPath = "";
    private String privateReplyPath = "";

    /**
     * Static, so it is shared by all instances and outlives this activity. It is written by
     * onResponse and getFIDO_NIDCN_ListReply, and read by the choice dialog through getFidoKeyId.
     */
    private static String fidoKeyId;
    /**
     * Static accessors that read an instance's fields; the dialog's click listener calls them with
     * ProcessActivity.this.
     */
    public static FIDOSdk getSdk(ProcessActivity ctx) {
        return ctx.sdk;
    }

    public static String getFidoKeyId() {
        return fidoKeyId;
    }

    public static String getDeviceId(ProcessActivity ctx) {
        return ctx.deviceId;
    }

    /**
     * Selects the flow in getDeviceID (10, 11, 13, 30 or 40) and narrows two branches in
     * onResponse. It is 0 when the extra is absent, which matches no case, so no request is sent.
     */
    public int actionType;

    /**
     * The latest dialog built by showChoiceDialog.
     */
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sdk = FIDOSdk.getInstance(this);

        // JSONObject.put with a null value removes the key, so string fields still null here are
        // left out of later bodies. The last four default to empty strings and are therefore
        // always sent.
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                userId = bundle.getString(Options.iiIIIIIIIi(""), null);
                actionType = bundle.getInt(XActivityIDs.iiIIIIIIIi(""), 0);
                authType = bundle.getInt(Options.iiIIIIIIIi(""), 100);
                authCode = bundle.getString(XActivityIDs.iiIIIIIIIi(""), null);
                sessionKey = bundle.getString(Options.iiIIIIIIIi(""), null);
                authData = bundle.getString(XActivityIDs.iiIIIIIIIi(""), null);
                challenge = bundle.getString(Options.iiIIIIIIIi(""), null);
                authOption = bundle.getString(XActivityIDs.iiIIIIIIIi(""), null);
                trxId = bundle.getString(Options.iiIIIIIIIi(""), "");
                signature = bundle.getString(XActivityIDs.iiIIIIIIIi(""), "");
                extraData = bundle.getString(Options.iiIIIIIIIi(""), "");
                extraInfo = bundle.getString(XActivityIDs.iiIIIIIIIi(""), "");
            }
        }

        // The SDK gets the user ID and URL info before requestDeviceID; the device ID comes back
        // through getDeviceID, which starts the actual flow.
        sdk.setUserID(userId);
        sdk.setURLInfo(FIDOConfig.urlInfo);
        sdk.getLinkAppAPI(this).requestDeviceID();
    }


    @Override
    public void onBackPressed() {
        // Result code -2 marks a cancel by the user, distinct from -1 in returnErrorResult and 0
        // in finishWithResult.
        Intent intent = new Intent();
        setResult(-2, intent);
        super.onBackPressed();
    }
    
    /**
     * Sends deviceId, an empty value, authType and userId. If building the body throws, the method
     * returns without sending anything and without finishing the activity.
     */
    public void startRegistration(){
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), deviceId);
            bodyJson.put(Options.iiIIIIIIIi(""), "");
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authType);
            bodyJson.put(Options.iiIIIIIIIi(""), userId);
        } catch (Exception e) {
            return;
        }

        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + startRegPath, bodyJson.toString());
    }

    /**
     * Carries the most fields of the start requests, including session key, transaction ID,
     * signature and extras. A null authCode or sessionKey is dropped from the body rather than
     * sent as null.
     */
    public void startAuthentication(){
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(Options.iiIIIIIIIi(""), deviceId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), "");
            bodyJson.put(Options.iiIIIIIIIi(""), authType);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authCode);
            bodyJson.put(Options.iiIIIIIIIi(""), userId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), sessionKey);
            bodyJson.put(Options.iiIIIIIIIi(""), trxId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), signature);
            bodyJson.put(Options.iiIIIIIIIi(""), extraData);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), extraInfo);
        } catch (Exception e) {
            return;
        }

        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + authStartPath, bodyJson.toString());
    }

    /**
     * Sends only device ID, auth type and user ID, with no code or session data.
     */
    public void startNidcnQuery(){
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(Options.iiIIIIIIIi(""), deviceId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authType);
            bodyJson.put(Options.iiIIIIIIIi(""), userId);
        } catch (Exception e) {
            return;
        }

        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + pubNidcnPath, bodyJson.toString());
    }

    /**
     * Sends device ID, an empty value, auth type and auth code.
     */
    public void startPublicAuth(){
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(Options.iiIIIIIIIi(""), deviceId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), "");
            bodyJson.put(Options.iiIIIIIIIi(""), authType);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authCode);
        } catch (Exception e) {
            return;
        }

        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + publicAuthPath, bodyJson.toString());
    }

    /**
     * Unlike startPublicAuth, this body has no authType, only device ID, an empty value and the
     * auth code.
     */
    public void startPrivateAuth(){
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(Options.iiIIIIIIIi(""), deviceId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), "");
            bodyJson.put(Options.iiIIIIIIIi(""), authCode);
        } catch (Exception e) {
            return;
        }

        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + privateAuthPath, bodyJson.toString());
    }

    @Override
    public void returnErrorResult(String code, String msg, String xmlData){
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putString(XActivityIDs.iiIIIIIIIi(""), code);
        bundle.putString(Options.iiIIIIIIIi(""), msg);
        intent.putExtras(bundle);
        setResult(-1, intent);
        finish();
    }

    /**
     * Uses a fresh empty bundle, so the caller receives only the message and the fixed status
     * entry.
     */
    public void finishWithMessage(String message){
        finishWithResult(message, new Bundle());
    }

    /**
     * Writes the message and a fixed status value into the given bundle in place, then ends with
     * result code 0; any entries the caller already added are kept.
     */
    public void finishWithResult(String message, Bundle bundle){
        Intent intent = new Intent();
        bundle.putString(Options.iiIIIIIIIi(""), message);
        bundle.putString(XActivityIDs.iiIIIIIIIi(""), Options.iiIIIIIIIi(""));
        intent.putExtras(bundle);
        setResult(0, intent);
        finish();
    }

    @Override
    public void getFIDO_Reg_Reply(String fidoAppID, String fidoRegRequest){
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), fidoAppID);
            bodyJson.put(Options.iiIIIIIIIi(""), fidoRegRequest);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authType);
        } catch (Exception e) {
            return;
        }
        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + regReplyPath, bodyJson.toString());
    }

    @Override
    public void getFIDO_Auth_Reply(String fidoKeyId, String fidoAuthRequest) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(Options.iiIIIIIIIi(""), fidoKeyId);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), fidoAuthRequest);
            bodyJson.put(Options.iiIIIIIIIi(""), authType);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), userId);
            bodyJson.put(Options.iiIIIIIIIi(""), sessionKey);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authCode);
            bodyJson.put(Options.iiIIIIIIIi(""), authData);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), challenge);
            bodyJson.put(Options.iiIIIIIIIi(""), authOption);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), trxId);
            bodyJson.put(Options.iiIIIIIIIi(""), signature);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), extraData);
            bodyJson.put(Options.iiIIIIIIIi(""), extraInfo);
        } catch (Exception e) {
            return;
        }
        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + authReplyPath, bodyJson.toString());
    }

    @Override
    public void getFIDO_Dereg_Reply(String fidoAppID, String fidoDeregRequest) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), fidoAppID);
            bodyJson.put(Options.iiIIIIIIIi(""), fidoDeregRequest);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authType);
            bodyJson.put(Options.iiIIIIIIIi(""), userId);
        } catch (Exception e) {
            return;
        }
        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + deregPath, bodyJson.toString());
    }

    @Override
    public void getFIDO_NIDCN_ListReply(String fidoAppID, String[] nidcnList) {
        fidoKeyId = fidoAppID;

        // Posting to the main looper puts showChoiceDialog on the UI thread, whichever thread
        // delivers this callback; the delay of 0 only queues it.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showChoiceDialog(Options.iiIIIIIIIi(""), nidcnList);
            }
        }, 0);
    }

    @Override
    public void getFIDO_Public_Auth_Reply(String nidcn, String pin) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), nidcn);
            bodyJson.put(Options.iiIIIIIIIi(""), pin);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), authType);
        } catch (Exception e) {
            return;
        }
        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + nidcnPath, bodyJson.toString());
    }

    @Override
    public void getFIDO_Private_Auth_Reply(String nidcn, String pin) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put(Options.iiIIIIIIIi(""), nidcn);
            bodyJson.put(XActivityIDs.iiIIIIIIIi(""), pin);
        } catch (Exception e) {
            return;
        }
        KFTCHttpNetworkTool
                .getInstance(this)
                .requestJson(this, FIDOConfig.serverUrl + privateReplyPath, bodyJson.toString());
    }

    @Override
    public void requestFingerprintReg() {
        Toast.makeText(this, XActivityIDs.iiIIIIIIIi(""), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getDeviceID(String s, String[] strings, String s1) {
        //store the device ID and start the request for the current action
        deviceId = s;
        // Each case calls one start method. Any other actionType sends nothing, and the activity
        // then waits for a back press or another callback.
        switch (actionType) {
            case 10:
                startRegistration();
                break;
            case 11:
                startAuthentication();
                break;
            case 13:
                startNidcnQuery();
                break;
            case 30:
                startPublicAuth();
                break;
            case 40:
                startPrivateAuth();
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        returnErrorResult(e.getMessage(), null, null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // One callback serves every request, so the request URL is what tells this reply's
        // endpoint apart.
        String url = response.request().url().toString();
        // A response body can be read only once, so it is kept in resData for logging and
        // trimming.
        String resData = response.body().string();
        String dataStr = resData;

        // When both markers appear, everything before the first occurrence of the first marker is
        // cut off before parsing. For example, a body with ten characters ahead of that marker
        // loses those ten.
        if(resData.contains(XActivityIDs.iiIIIIIIIi("")) && resData.contains(Options.iiIIIIIIIi(""))){
            dataStr = resData.substring(resData.indexOf(XActivityIDs.iiIIIIIIIi("")));
        }
        SLog.LogD(Options.iiIIIIIIIi("") + url);
        SLog.LogD(XActivityIDs.iiIIIIIIIi("") + resData);
        SLog.LogD(Options.iiIIIIIIIi("") + dataStr);

        JSONObject dataJson;
        String resCode;
        try {
            // A body that is not a JSON object, or that lacks the result-code key, ends the
            // activity through returnErrorResult.
            dataJson = new JSONObject(dataStr);
            resCode = dataJson.getString(XActivityIDs.iiIIIIIIIi(""));
        } catch (JSONException e) {
            returnErrorResult(e.getMessage(), "", null);
            return;
        }

        // The last piece after splitting on the separator is the endpoint name. String.split drops
        // trailing empty pieces, so a URL ending in the separator yields the segment before it.
        String[] urlParts = url.split(Options.iiIIIIIIIi(""));
        String path = urlParts[urlParts.length-1];

        Bundle bundle = new Bundle();
        // Every result bundle carries the device ID, including failure results.
        bundle.putString(XActivityIDs.iiIIIIIIIi(""), deviceId);
        // Branches that read a key ID pass it with resCode to the SDK to continue the exchange.
        // Branches that compare resCode finish the activity with either the success or the failure
        // message.
        if(path.equals(Options.iiIIIIIIIi(""))){
            try {
                fidoKeyId = dataJson.getString(XActivityIDs.iiIIIIIIIi(""));
            } catch (JSONException e) {
                // If the key is missing, the method returns without finishing, so the activity
                // stays open.
                return;
            }
            sdk.getLinkAppAPI(this).requestFIDOReg(fidoKeyId, resCode, authType, "", "", deviceId);
        } else if(path.equals(Options.iiIIIIIIIi(""))){
            // A missing field in the success case is swallowed by the empty catch. The bundle may
            // then lack entries, but the success message is still returned.
            if(resCode.equals(XActivityIDs.iiIIIIIIIi(""))){
                try {
                    bundle.putString(Options.iiIIIIIIIi(""), dataJson.getString(XActivityIDs.iiIIIIIIIi("")));
                    bundle.putString(Options.iiIIIIIIIi(""), dataJson.getString(XActivityIDs.iiIIIIIIIi("")));
                    bundle.putInt(Options.iiIIIIIIIi(""), authType);
                } catch (JSONException e) {
                }
                finishWithResult(XActivityIDs.iiIIIIIIIi(""), bundle);
            } else {
                finishWithResult(Options.iiIIIIIIIi(""), bundle);
            }

        } else if(path.equals(XActivityIDs.iiIIIIIIIi(""))){
            try {
                fidoKeyId = dataJson.getString(Options.iiIIIIIIIi(""));
            } catch (JSONException e) {
                return;
            }
            sdk.getLinkAppAPI(this).requestFIDOAuth(fidoKeyId, resCode, authType, "", "", deviceId);
        } else if(path.equals(XActivityIDs.iiIIIIIIIi(""))){
            if(resCode.equals(Options.iiIIIIIIIi(""))){
                try {
                    bundle.putString(XActivityIDs.iiIIIIIIIi(""), dataJson.getString(Options.iiIIIIIIIi("")));
                    bundle.putString(XActivityIDs.iiIIIIIIIi(""), dataJson.getString(Options.iiIIIIIIIi("")));
                    bundle.putString(XActivityIDs.iiIIIIIIIi(""), dataJson.getString(Options.iiIIIIIIIi("")));
                    bundle.putInt(XActivityIDs.iiIIIIIIIi(""), authType);
                } catch (JSONException e) {
                }
                finishWithResult(Options.iiIIIIIIIi(""), bundle);
            } else {
                finishWithResult(XActivityIDs.iiIIIIIIIi(""), bundle);
            }
        } else if(path.equals(Options.iiIIIIIIIi(""))){
            try {
                fidoKeyId = dataJson.getString(XActivityIDs.iiIIIIIIIi(""));
            } catch (JSONException e) {
                return;
            }
            sdk.getLinkAppAPI(this).requestFIDODereg(fidoKeyId, resCode, authType, "", "", deviceId);
        } else if(path.equals(Options.iiIIIIIIIi(""))){
            if(resCode.equals(XActivityIDs.iiIIIIIIIi(""))){
                try {
                    bundle.putString(Options.iiIIIIIIIi(""), dataJson.getString(XActivityIDs.iiIIIIIIIi("")));
                    bundle.putString(Options.iiIIIIIIIi(""), dataJson.getString(XActivityIDs.iiIIIIIIIi("")));
                    bundle.putInt(Options.iiIIIIIIIi(""), authType);
                } catch (JSONException e) {
                }
                finishWithResult(XActivityIDs.iiIIIIIIIi(""), bundle);
            } else {
                finishWithResult(Options.iiIIIIIIIi(""), bundle);
            }
        } else if(path.equals(XActivityIDs.iiIIIIIIIi("")) && actionType == 30){
            try {
                fidoKeyId = dataJson.getString(Options.iiIIIIIIIi(""));
            } catch (JSONException e) {
                return;
            }
            sdk.getLinkAppAPI(this).requestFIDOPublicNIDCN(fidoKeyId, resCode, authType, "", "", deviceId);
        } else if(path.equals(XActivityIDs.iiIIIIIIIi(""))){
            if(resCode.equals(Options.iiIIIIIIIi(""))){
                try {
                    bundle.putString(XActivityIDs.iiIIIIIIIi(""), dataJson.getString(Options.iiIIIIIIIi("")));
                    bundle.putString(XActivityIDs.iiIIIIIIIi(""), dataJson.getString(Options.iiIIIIIIIi("")));
                    bundle.putInt(XActivityIDs.iiIIIIIIIi(""), authType);
                } catch (JSONException e) {
                }
                finishWithResult(Options.iiIIIIIIIi(""), bundle);
            } else {
                finishWithResult(XActivityIDs.iiIIIIIIIi(""), bundle);
            }
        } else if(path.equals(Options.iiIIIIIIIi("")) && actionType == 40){
            try {
                fidoKeyId = dataJson.getString(XActivityIDs.iiIIIIIIIi(""));
            } catch (JSONException e) {
                return;
            }
            // The private flow passes only the key ID and result code, with no auth type or device
            // ID.
            sdk.getLinkAppAPI(this).requestFIDOPrivateNIDCN(fidoKeyId, resCode);
        } else if(path.equals(Options.iiIIIIIIIi(""))){
            if(resCode.equals(XActivityIDs.iiIIIIIIIi(""))){
                try {
                    bundle.putString(Options.iiIIIIIIIi(""), dataJson.getString(XActivityIDs.iiIIIIIIIi("")));
                    bundle.putString(Options.iiIIIIIIIi(""), dataJson.getString(XActivityIDs.iiIIIIIIIi("")));
                    bundle.putInt(Options.iiIIIIIIIi(""), authType);
                } catch (JSONException e) {
                }
                finishWithResult(XActivityIDs.iiIIIIIIIi(""), bundle);
            } else {
                finishWithResult(Options.iiIIIIIIIi(""), bundle);
            }
        }
    }

    /**
     * Lists the given strings. A tap splits the chosen item into three tokens and, depending on
     * the third one, starts public or private auth through the SDK with the stored key ID.
     */
    public void showChoiceDialog(String title, final String[] array) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each item needs at least three tokens, or nextToken throws
                // NoSuchElementException; any extra tokens are ignored.
                StringTokenizer st = new StringTokenizer(array[which], FileHelper.iiIIIIIIIi(""));
                String nidcn = st.nextToken();
                String pass = st.nextToken();
                String cmd = st.nextToken();
                // With Data.INTERNAL_TEST set, fixed values replace all three tokens, so the
                // chosen item no longer affects the request.
                if(Data.INTERNAL_TEST){
                    nidcn = KeyButton.decode("");
                    pass = FileHelper.iiIIIIIIIi("");
                    cmd = KeyButton.decode("");
                }
                // Public auth also sends the device ID; any other command value falls through to
                // private auth.
                if(cmd.equals(FileHelper.iiIIIIIIIi(""))) {
                    getSdk(ProcessActivity.this).getLinkAppAPI(ProcessActivity.this).requestFIDOPublicAuth(getFidoKeyId(), nidcn, pass, getDeviceId(ProcessActivity.this));
                }else {
                    getSdk(ProcessActivity.this).getLinkAppAPI(ProcessActivity.this).requestFIDOPrivateAuth(getFidoKeyId(), nidcn, pass);
                }
                // Here dialog is the listener's parameter, which shadows the field.
                if(ProcessActivity.this != null  && dialog != null){
                    dialog.dismiss();
                }
            }
        });
        // The field keeps only the latest dialog; a second call replaces the reference without
        // dismissing the first.
        dialog = builder.create();

        dialog.show();
    }

    //지문 인식 하드웨어 존재 여부를 확인해 boolean 값으로 반환해줍니다.
    public boolean isFingerprintAvailable(){
        // Asks through the application context, so the check does not depend on this activity
        // being alive.
        return FingerprintManagerCompat.from(getApplication()).isHardwareDetected();
    }
}
