/*
 * Cordova plugin that shows args[0] as a message in a dialog with an OK button, whatever action
 * name is passed.
 */
package kbli.mobile.common.plugin;

import android.app.AlertDialog;

import app.cert.handler.PluginClickListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 웹에서 요청한 메시지를 알림창으로 표시
 */
public class CustomPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // optString gives an empty string when args has no first element.
        String message = args.optString(0);
        cordova.getActivity().runOnUiThread(() -> {
            new AlertDialog.Builder(cordova.getActivity())
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new PluginClickListener(this))
                    .show();
            // Success is reported as soon as the dialog is shown, not when the user closes it.
            callbackContext.success();
        });
        return true;
    }
}
