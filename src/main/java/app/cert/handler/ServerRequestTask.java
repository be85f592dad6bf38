/*
 * Runnable that sends one server request: the first argument supplies the headers and the second a
 * path appended to ServerConfig.urlPrefix. The parsed NetResult then decides whether the callback
 * gets success or error.
 */
package app.cert.handler;

import java.net.MalformedURLException;
import java.net.ProtocolException;

import kbli.mobile.common.plugin.Encrypt.SeedKey;
import kbli.mobile.common.plugin.Multipart.MySingleton;
import kbli.mobile.common.plugin.PKIPlugin;
import kbli.mobile.common.plugin.pki.NetResult;
import kbli.mobile.common.plugin.pki.NetServerConnector;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버요청 작업
 */
public class ServerRequestTask implements Runnable {

    public final PKIPlugin plugin;
    public final JSONArray args;
    public final CallbackContext callbackContext;


    public ServerRequestTask(PKIPlugin plugin, JSONArray args, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.args = args;
        this.callbackContext = callbackContext;
    }


    @Override
    public void run() {
        NetResult netResult;
        try {
            JSONObject objHeader = args.getJSONObject(0);
            NetServerConnector webConnector = new NetServerConnector(ServerConfig.urlPrefix + args.getString(1));

            PKIPlugin.setHeaders(plugin, objHeader, webConnector);
            // Only these three checked exceptions are caught, each reported with its message;
            // unchecked exceptions propagate out of run.
            netResult = webConnector.parseResult();
        } catch (MalformedURLException e) {
            callbackContext.error(e.getMessage());
            return;
        } catch (ProtocolException e) {
            callbackContext.error(e.getMessage());
            return;
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
            return;
        }

        // Either of these two result messages sends an error carrying the first response line,
        // before the list size is checked.
        if ((MySingleton.decode("")).equals(netResult.getMessage()) || (SeedKey.decode("")).equals(netResult.getMessage())) {
            callbackContext.error(netResult.getLine(0));
            return;
        }

        // A list size of -1 yields an error with the numeric code -1; any other size passes the
        // first line back as success.
        if (netResult.getListSize() != -1) {
            callbackContext.success(netResult.getLine(0));
        } else {
            callbackContext.error(-1);
        }
    }
}
