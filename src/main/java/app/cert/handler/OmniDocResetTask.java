/*
 * Tears down a pending certificate request on the plugin's OmniDoc instance, clears the stored
 * handle, then reports success to the callback.
 */
package app.cert.handler;

import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.Multipart.VolleySingleton;
import kbli.mobile.common.plugin.OmniDocPlugin;

import org.apache.cordova.CallbackContext;

/**
 * 전자서명 초기화 작업
 */
public class OmniDocResetTask implements Runnable {

    public final OmniDocPlugin plugin;
    public final CallbackContext callbackContext;


    public OmniDocResetTask(OmniDocPlugin plugin, CallbackContext callbackContext) {
        this.plugin = plugin;
        this.callbackContext = callbackContext;
    }


    @Override
    public void run() {
        // A zero handle means nothing is pending, so the task does nothing and never invokes the
        // callback.
        if (OmniDocPlugin.getCertRequestHandle(plugin) != 0) {
            XApplication.log(BackPressExitHelper.decode(""), "OmniDocPlugin", VolleySingleton.decode(""));

            // Native teardown runs only for a positive handle with a positive size; for example, a
            // handle of -1 skips it but is still cleared to 0 and reported as success.
            if (OmniDocPlugin.getCertRequestHandle(plugin) > 0 && OmniDocPlugin.getRequestSize(plugin) > 0) {
                OmniDocPlugin.getOmniDoc()
                        .CertRequestStructTerm(OmniDocPlugin.getCertRequestHandle(plugin), OmniDocPlugin.getRequestSize(plugin));
                OmniDocPlugin.getOmniDoc().OmniDocReset();
            }

            OmniDocPlugin.setCertRequestHandle(plugin, 0L);
            callbackContext.success();
        }
    }
}
