package app.cert.handler;

import com.fennetra.fidolib.ResultAPI;

import kbli.mobile.common.plugin.FidoPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FidoResultHandler implements ResultAPI {

    public final FidoPlugin plugin;
    public final CallbackContext callback;

    public FidoResultHandler(FidoPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callback = callbackContext;
    }

    @Override
    public void getFIDO_NIDCN_ListReply(String arg0, String[] arg1) {
    }

    @Override
    public void getFIDO_Reg_Reply(String arg0, String arg1) {
    }

    @Override
    public void getFIDO_Auth_Reply(String arg0, String arg1) {
    }

    @Override
    public void getFIDO_Public_Auth_Reply(String arg0, String arg1) {
    }

    @Override
    public void getFIDO_Private_Auth_Reply(String arg0, String arg1) {
    }

    @Override
    public void getFIDO_Dereg_Reply(String arg0, String arg1) {
    }

    @Override
    public void returnErrorResult(String s, String error, String f) {
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("code", error == null ? 9999 : error);
            errorObj.put("message", s);
            callback.error(errorObj);

        } catch (JSONException e) {
            FidoPlugin.getCallbackContext(this.plugin).error(String.format(ServerConfig.errorJsonTemplate, "JSONException"));
            e.printStackTrace();
        }
    }

    @Override
    public void requestFingerprintReg() {
    }

    @Override
    public void getDeviceID(String arg0, String[] arg1, String arg2) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < arg1.length; i++) {
            jsonArray.put(arg1[i]);
        }
        callback.success(jsonArray);
    }
}
