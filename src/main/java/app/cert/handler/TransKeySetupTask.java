/*
 * Runnable that prepares a random value for the TransKey plugin and then starts one of two invoke
 * types, chosen by action. Options come from the third JSON argument. If the keyed option is
 * absent, 20 fresh random bytes go to the plugin's TransKeyUtil and, as hex, into the last result;
 * otherwise the option string is stored. The matching invoke then gets that last result, several
 * option strings and the first two arguments as ints.
 */
package app.cert.handler;

import com.softforum.xecure.XActivityIDs;
import com.softforum.xecure.transkey.TransKeyUtil;

import java.security.SecureRandom;

import kbli.mobile.common.plugin.Encrypt.SeedKey;
import kbli.mobile.common.plugin.TransKeyPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransKeySetupTask implements Runnable {
    public final TransKeyPlugin plugin;
    public final JSONArray args;
    public final String action;

    public TransKeySetupTask(final TransKeyPlugin plugin, final JSONArray args, final String action) {
        this.plugin = plugin;
        this.args = args;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // Index 2 must hold a JSON object; if it is missing or of another type, JSONException
            // ends the task with no callback.
            JSONObject options = this.args.getJSONObject(2);
            String key = "";
            // isNull is true both for a missing key and for an explicit JSON null.
            if (options.isNull(key)) {
                byte[] randomBytes = new byte[20];
                new SecureRandom().nextBytes(randomBytes);
                // The same bytes go to the util and, as hex, to the last result, so both hold one
                // value.
                TransKeyPlugin.getTransKeyUtil(this.plugin).setRandomValue(randomBytes);
                TransKeyPlugin.setLastResult(this.plugin, TransKeyUtil.toHexString(randomBytes));
            } else {
                TransKeyPlugin.setLastResult(this.plugin, options.optString(key));
            }
            // When action matches neither branch, the last result is still set but no invoke runs.
            if (XActivityIDs.iiIIIIIIIi(key).equals(this.action)) {
                TransKeyPlugin transKeyPlugin = this.plugin;

                // optInt yields 0 when the first or second argument is missing or not numeric.
                TransKeyPlugin.invokeType5(transKeyPlugin, TransKeyPlugin.getLastResult(transKeyPlugin), options.optString(SeedKey.xorString("")), options.optString(XActivityIDs.iiIIIIIIIi("")), this.args.optInt(0), this.args.optInt(1), options.optString(SeedKey.xorString("")));
            } else if (XActivityIDs.iiIIIIIIIi(key).equals(this.action)) {
                TransKeyPlugin transKeyPlugin2 = this.plugin;
                String result = TransKeyPlugin.getLastResult(transKeyPlugin2);

                TransKeyPlugin.invokeType4(transKeyPlugin2, result, options.optString(SeedKey.xorString("")), options.optString(XActivityIDs.iiIIIIIIIi("")), this.args.optInt(0), this.args.optInt(1), options.optString(SeedKey.xorString("")));
            }
        } catch (JSONException ignored) {
        }
    }
}
