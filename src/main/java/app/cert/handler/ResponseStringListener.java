package app.cert.handler;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import kbli.mobile.common.plugin.CommonPlugin;

import org.apache.cordova.CallbackContext;

public class ResponseStringListener implements Response.Listener<NetworkResponse> {

    public final CommonPlugin plugin;
    public final CallbackContext callback;

    public ResponseStringListener(CommonPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callback = callbackContext;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        String strResponse = null;
        try {
            strResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            callback.success(strResponse);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
