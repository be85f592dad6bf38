/*
 * Turns a Volley request failure into a log message and rejects the Cordova call. When the server
 * replied, the body is parsed as JSON and the HTTP status picks the message; otherwise the error's
 * class picks it. The chosen message is only logged, and the callback gets a fixed value rather
 * than that message.
 */
package app.cert.handler;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.softforum.xecure.transkey.TransKeyUtil;

import kbli.mobile.common.plugin.CommonPlugin;
import kbli.mobile.common.plugin.Multipart.VolleySingleton;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorListener implements Response.ErrorListener {
    public final CommonPlugin plugin;
    public final CallbackContext callback;

    public VolleyErrorListener(CommonPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.v(TransKeyUtil.iiIIIIIIIi(""), "" + error);

        // The default message stays for status codes other than 404, 401, 400 and 500, for a body
        // that is not valid JSON, and for error types other than the two checked below.
        String errorMessage = VolleySingleton.decode("");

        if (error.networkResponse != null) {
            // The body bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            String result = new String(error.networkResponse.data);
            try {
                JSONObject JSONResp = new JSONObject(result);
                // getString throws if either key is missing, which skips the status checks and
                // leaves the default message.
                String responseCode = JSONResp.getString(TransKeyUtil.iiIIIIIIIi(""));
                String message = JSONResp.getString("");

                Log.e(VolleySingleton.decode(""), responseCode);
                Log.e(TransKeyUtil.iiIIIIIIIi(""), message);
                // For 404 the server's message is not used; for 401, 400 and 500 a fixed suffix is
                // appended to the server's message.
                if (error.networkResponse.statusCode == 404) {
                    errorMessage = VolleySingleton.decode("");
                } else if (error.networkResponse.statusCode == 401) {
                    errorMessage = message + TransKeyUtil.iiIIIIIIIi("");
                } else if (error.networkResponse.statusCode == 400) {
                    errorMessage = message + VolleySingleton.decode("");
                } else if (error.networkResponse.statusCode == 500) {
                    errorMessage = message + TransKeyUtil.iiIIIIIIIi("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // This compares exact classes, so subclasses of TimeoutError or NoConnectionError fall
            // through to the default message.
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = TransKeyUtil.iiIIIIIIIi("");
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessage = VolleySingleton.decode("");
            }
        }
        Log.i(VolleySingleton.decode(""), errorMessage);
        error.printStackTrace();
        callback.error("");
    }
}
