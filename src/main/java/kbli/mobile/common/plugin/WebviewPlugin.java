/*
 * Cordova plugin that queues a WebviewRunnable on the UI thread and reports success at once,
 * before that runnable has run.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.WebviewRunnable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 웹뷰 작업을 UI 스레드에서 실행
 */
public class WebviewPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        cordova.getActivity().runOnUiThread(new WebviewRunnable(this));
        callbackContext.success();
        return true;
    }
}
