/*
 * Runnable that reads a certificate id from a field of the first JSON argument and asks the plugin
 * to fetch that certificate for the given callback.
 */
package app.cert.handler;

import com.softforum.xecure.transkey.TransKeyUtil;

import kbli.mobile.common.plugin.OmniDocPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class OmniDocCallTask implements Runnable {
    public final OmniDocPlugin plugin;
    public final JSONArray args;
    public final CallbackContext callbackContext;

    public OmniDocCallTask(final OmniDocPlugin plugin, final JSONArray args, final CallbackContext callbackContext) {
        this.plugin = plugin;
        this.args = args;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        try {
            final String keyName = TransKeyUtil.iiIIIIIIIi("");
            String title = String.valueOf(this.args.getJSONObject(0).optString(keyName));

            // Long.decode accepts decimal, 0x-hex and leading-zero octal, so "010" yields 8; a
            // missing field gives "" from optString, which throws NumberFormatException.
            long valueCertID = Long.decode(title);

            OmniDocPlugin.fetchCertificate(this.plugin, this.callbackContext, valueCertID);
        } catch (JSONException | NumberFormatException localJSONException) {
            // Both failure kinds go to the plugin's last callback rather than callbackContext, as
            // a fixed JSON error with code -1.
            OmniDocPlugin.getLastCallback(this.plugin).error(String.format(
                    "{\"code\":\"-1\",\"message\":\"%s\"}", "JSONException")
            );
        }
    }
}
