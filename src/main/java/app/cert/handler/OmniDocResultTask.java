/*
 * Runnable that asks the plugin to issue a certificate from five document fields and passes the
 * result to the Cordova callback as success or error.
 */
package app.cert.handler;

import kbli.mobile.common.plugin.OmniDocPlugin;
import kbli.mobile.common.plugin.pki.HTTPClients;

import org.apache.cordova.CallbackContext;

public class OmniDocResultTask implements Runnable {
    public final OmniDocPlugin plugin;
    public final CallbackContext callbackContext;
    public final String docId;
    public final String docType;
    public final String docPath;
    public final String docHash;
    public final String docExtra;

    public OmniDocResultTask(final OmniDocPlugin plugin, final CallbackContext callbackContext, String docId,
                             String docType, String docPath, String docHash, String docExtra) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
        this.docId = docId;
        this.docType = docType;
        this.docPath = docPath;
        this.docHash = docHash;
        this.docExtra = docExtra;
    }

    @Override
    public void run() {
        // Runs synchronously on whatever thread executes this task and blocks it until
        // issueCertificate returns.
        String str = OmniDocPlugin.issueCertificate(this.plugin, this.callbackContext, this.docId, this.docType, this.docPath, this.docHash, this.docExtra);
        // Null is the only failure signal; any non-null string, even an empty one, is reported as
        // success.
        if (str == null) {
            callbackContext.error(HTTPClients.decodeString(""));
        } else {
            // The string is sent unchanged to the JavaScript side as the success payload.
            callbackContext.success(str);
        }
    }
}
