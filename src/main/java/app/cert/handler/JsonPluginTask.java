/*
 * Runnable that unpacks the first plugin argument into a callee name, an object array and a key/IV
 * object, then hands them with the callback to CommonPlugin's multipart dispatcher.
 */
package app.cert.handler;

import kbli.mobile.common.plugin.CommonPlugin;
import kbli.mobile.common.plugin.pki.ChageINIPluginData;
import kbli.mobile.common.plugin.pki.HTTPClients;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 요청 처리 작업
 */
public class JsonPluginTask implements Runnable {

    public final CommonPlugin plugin;
    public final JSONArray args;
    public final CallbackContext callbackContext;


    public JsonPluginTask(CommonPlugin plugin, JSONArray args, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.args = args;
        this.callbackContext = callbackContext;
    }


    @Override
    public void run() {
        try {
            JSONObject jsonObject = args.getJSONObject(0);
            String callee = jsonObject.optString(HTTPClients.decode(""));

            // isNull is true for absent keys as well as JSON-null ones, and in that case the task
            // returns without calling the callback at all.
            if (jsonObject.isNull(ChageINIPluginData.decode("")) || jsonObject.isNull(HTTPClients.decode(""))) {
                return;
            }

            JSONArray objArray = jsonObject.getJSONArray(ChageINIPluginData.decode(""));
            JSONObject objKeyIv = jsonObject.getJSONObject(HTTPClients.decode(""));

            CommonPlugin.dispatchMultipartRequest(plugin, callbackContext, callee, objArray, objKeyIv);
        } catch (Exception e) {
            // Any failure, including a missing first argument, is reported as an error with an
            // empty message.
            callbackContext.error("");
        }
    }
}
