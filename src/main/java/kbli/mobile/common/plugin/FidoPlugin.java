/*
 * Bridges JavaScript calls to a FIDO module through Cordova: execute picks one of three branches
 * by action string, either launching ProcessActivity with options read from the first argument,
 * asking the SDK's link-app API for a device ID, or checking whether the companion app is
 * installed. The CallbackContext of the latest execute call is kept in a field, which
 * onActivityResult and the static accessor both read. As a result, a second execute before the
 * activity returns replaces the context that will receive that result. onActivityResult turns the
 * returned extras into a JSON object and resolves success or error from the result string.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.AppUpdater;
import app.cert.handler.FidoResultHandler;
import app.cert.handler.InstallCheckCallback;

import android.content.Intent;
import android.webkit.CookieManager;

import com.module.fennetra.fido.ProcessActivity;
import com.fennetra.fidolib.FIDOSdk;

import kbli.mobile.common.plugin.pki.HTTPClients;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoPlugin extends CordovaPlugin {

    /**
     * Overwritten on every execute call, so it always points at the most recent JavaScript caller.
     */
    private CallbackContext callbackContext;

    /**
     * Used when launching ProcessActivity; onActivityResult here does not compare against it.
     */
    private static final int REQUEST_CODE_PROCESS = 10002;

    /**
     * Gives code holding the plugin instance the stored context; it is null until the first
     * execute call.
     */
    public static CallbackContext getCallbackContext(FidoPlugin plugin) {
        return plugin.callbackContext;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before any branch runs, so even an unmatched action replaces the previous
        // context.
        this.callbackContext = callbackContext;

        if (AppUpdater.xorDecode("").equals(action)) {
            // The options object must be element 0 of args; getJSONObject throws JSONException if
            // it is missing, and that exception leaves execute.
            JSONObject options = args.getJSONObject(0);

            // getInt throws when the key is absent or not numeric, so both integer options are
            // required, unlike the string options below.
            int reqType = options.getInt(HTTPClients.decodeString(""));
            int fidoType = options.getInt("");

            // Each string option is read once with optString as a default, then read again only
            // when the isNull check finds the key present and not JSON null.
            String userKey = options.optString("");
            if (!options.isNull("")) userKey = options.optString("");

            String userID = options.optString(AppUpdater.xorDecode(""));
            if (!options.isNull(HTTPClients.decodeString(""))) userID = options.optString(AppUpdater.xorDecode(""));

            String url = options.optString(HTTPClients.decodeString(""));
            if (!options.isNull(AppUpdater.xorDecode(""))) url = options.optString(HTTPClients.decodeString(""));

            String title = options.optString(AppUpdater.xorDecode(""));
            if (!options.isNull(HTTPClients.decodeString(""))) title = options.optString(AppUpdater.xorDecode(""));

            String commit = options.optString(HTTPClients.decodeString(""));
            if (!options.isNull(AppUpdater.xorDecode(""))) commit = options.optString(HTTPClients.decodeString(""));

            String serverAuthentication = options.optString(AppUpdater.xorDecode(""));
            if (!options.isNull(HTTPClients.decodeString(""))) serverAuthentication = options.optString(AppUpdater.xorDecode(""));

            String authentication = options.optString(HTTPClients.decodeString(""));
            if (!options.isNull(AppUpdater.xorDecode(""))) authentication = options.optString(HTTPClients.decodeString(""));

            String session = options.optString(AppUpdater.xorDecode(""));
            if (!options.isNull(HTTPClients.decodeString(""))) session = options.optString(AppUpdater.xorDecode(""));

            String keyType = options.optString(HTTPClients.decodeString(""));
            if (!options.isNull(AppUpdater.xorDecode(""))) keyType = options.optString(HTTPClients.decodeString(""));

            String extraData = options.optString(AppUpdater.xorDecode(""));
            if (!options.isNull(HTTPClients.decodeString(""))) extraData = options.optString(AppUpdater.xorDecode(""));

            // Argument order must match startProcessActivity's parameter list, since all twelve
            // are positional.
            startProcessActivity(reqType, fidoType, userKey, userID, url, title, commit, serverAuthentication, authentication, session, keyType, extraData);
        } else if (HTTPClients.decodeString("").equals(action)) {
            // The device-ID request is asynchronous: the handler receives this plugin and the
            // context, and execute returns without resolving anything itself.
            FidoResultHandler callback = new FidoResultHandler(this, callbackContext);
            FIDOSdk fidoSdk = FIDOSdk.getInstance(cordova.getActivity());
            fidoSdk.getLinkAppAPI(callback).requestDeviceID();
        } else if (AppUpdater.xorDecode("").equals(action)) {
            InstallCheckCallback callback = new InstallCheckCallback(this);
            FIDOSdk fidoSdk = FIDOSdk.getInstance(cordova.getActivity());
            // Unlike the device-ID branch, the answer is the boolean return value, so the reply is
            // sent immediately inside execute.
            boolean isFidoInstalled = fidoSdk.getLinkAppAPI(callback).checkInstall();

            JSONObject returnObj = new JSONObject();
            returnObj.put(HTTPClients.decodeString(""), isFidoInstalled);
            callbackContext.success(returnObj);
        }

        // True is returned for every action, so Cordova never reports an unknown action; such
        // calls simply get no reply.
        return true;
    }

    private void startProcessActivity(int reqTYpe, int fidoType,
                                      String userKey, String userID, String url,
                                      String title, String commit,
                                      String serverAuthentication,
                                      String authentication,
                                      String session,
                                      String keyType,
                                      String extraData) {
        // An explicit intent naming ProcessActivity; each option travels as its own extra, with
        // the two integers stored as int extras.
        Intent fennetraFidoIntent = new Intent(cordova.getActivity(), ProcessActivity.class);
        fennetraFidoIntent.putExtra(HTTPClients.decodeString(""), userID);
        fennetraFidoIntent.putExtra(AppUpdater.xorDecode(""), reqTYpe);
        fennetraFidoIntent.putExtra(HTTPClients.decodeString(""), fidoType);
        fennetraFidoIntent.putExtra(AppUpdater.xorDecode(""), userKey);
        fennetraFidoIntent.putExtra(HTTPClients.decodeString(""), url);
        fennetraFidoIntent.putExtra(AppUpdater.xorDecode(""), title);
        fennetraFidoIntent.putExtra(HTTPClients.decodeString(""), commit);
        fennetraFidoIntent.putExtra(AppUpdater.xorDecode(""), serverAuthentication);
        fennetraFidoIntent.putExtra(HTTPClients.decodeString(""), authentication);
        fennetraFidoIntent.putExtra(AppUpdater.xorDecode(""), session);
        fennetraFidoIntent.putExtra(HTTPClients.decodeString(""), keyType);
        fennetraFidoIntent.putExtra(AppUpdater.xorDecode(""), extraData);

        // Passing this plugin makes Cordova route the activity's result to this plugin's
        // onActivityResult.
        cordova.startActivityForResult(this, fennetraFidoIntent, REQUEST_CODE_PROCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // When the activity returns no intent, neither success nor error is sent to the stored
        // context.
        if (resultIntent != null) {
            String serverAuthentication = resultIntent.getStringExtra(AppUpdater.xorDecode(""));
            String result = resultIntent.getStringExtra(HTTPClients.decodeString(""));
            String userKey = resultIntent.getStringExtra(AppUpdater.xorDecode(""));
            String serverSign = resultIntent.getStringExtra(HTTPClients.decodeString(""));
            String session = resultIntent.getStringExtra(AppUpdater.xorDecode(""));
            String signCount = resultIntent.getStringExtra(HTTPClients.decodeString(""));
            // The code extra falls back to 0 when the activity did not set it.
            int code = resultIntent.getIntExtra(AppUpdater.xorDecode(""), 0);

            // Success needs a non-null result equal to the expected value; a null result falls
            // through to the error branch.
            if (result != null && result.equals(HTTPClients.decodeString(""))) {
                try {
                    JSONObject returnObj = new JSONObject();
                    returnObj.put("", result);
                    returnObj.put("", serverAuthentication);
                    returnObj.put(AppUpdater.xorDecode(""), session);
                    returnObj.put(HTTPClients.decodeString(""), userKey);
                    returnObj.put(AppUpdater.xorDecode(""), serverSign);
                    returnObj.put(HTTPClients.decodeString(""), code);
                    returnObj.put(AppUpdater.xorDecode(""), signCount);
                    // The success payload carries the returned fields plus signCount, which the
                    // error payload omits.
                    callbackContext.success(returnObj);
                } catch (JSONException e) {
                    // Reached only if building the JSON object throws.
                    callbackContext.error(String.format("", ""));
                }
            } else {
                try {
                    // The error payload mirrors the success fields but adds the WebView cookie
                    // string in place of signCount.
                    JSONObject returnObj = new JSONObject();
                    returnObj.put("", result);
                    returnObj.put("", serverAuthentication);
                    returnObj.put(HTTPClients.decodeString(""), session);
                    returnObj.put(AppUpdater.xorDecode(""), userKey);
                    returnObj.put(HTTPClients.decodeString(""), serverSign);
                    returnObj.put(AppUpdater.xorDecode(""), code);

                    // CookieManager is the process-wide store shared by the app's WebViews, so
                    // this reads the cookies the web layer holds.
                    CookieManager cookieManager = CookieManager.getInstance();
                    returnObj.put(HTTPClients.decodeString(""), cookieManager.getCookie(AppUpdater.xorDecode("")));

                    // Passing a JSONObject gives the JavaScript error callback a structured object
                    // rather than a plain string.
                    callbackContext.error(returnObj);
                } catch (JSONException e) {
                    callbackContext.error(String.format("", ""));
                }
            }
        }

        // The superclass call runs after the result has been handled, on every path.
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }
}
