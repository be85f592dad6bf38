/*
 * Cordova plugin that hands each call's args and callback to a ServerRequestTask on Cordova's
 * thread pool, so the request runs off the UI thread.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.ServerRequestTask;

import kbli.mobile.common.plugin.pki.NetServerConnector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 서버 요청: args[0] 요청 내용(JSON), args[1] 서버 경로
 */
public class PKIPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        cordova.getThreadPool().execute(new ServerRequestTask(this, args, callbackContext));
        return true;
    }

    public static void setHeaders(PKIPlugin plugin, JSONObject header, NetServerConnector connector) {
        // Puts the header's JSON text into the connector as its request body.
        connector.setBody(header.toString());
    }
}
