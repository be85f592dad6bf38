/*
 * Runnable that shows an error for a Cordova activity, so it must run on the UI thread because it
 * changes views and opens dialogs. When the parent's package name matches a fixed name and the
 * error is cancelable, it hides the web view and hands a composed message to displayError. For any
 * other package it trims the message at a marker and shows a non-cancelable AlertDialog whose
 * single button is handled by TransKeyDismissListener. A matching package with cancelable false
 * shows nothing.
 */
package app.cert.handler;

import android.app.AlertDialog;

import com.softforum.xecure.XActivityIDs;

import kbli.mobile.common.KBLCordovaActivity;
import kbli.mobile.common.plugin.pki.ChageINIPluginData;

public class ErrorDialogTask implements Runnable {
    public final KBLCordovaActivity activity;
    public final KBLCordovaActivity parentActivity;
    public final boolean cancelable;
    public final String prefix;
    public final String message;

    public ErrorDialogTask(KBLCordovaActivity activity, KBLCordovaActivity parentActivity, boolean cancelable, String prefix, String message) {
        this.activity       = activity;
        this.parentActivity = parentActivity;
        this.cancelable     = cancelable;
        this.prefix         = prefix;
        this.message        = message;
    }

    @Override
    public void run() {
        // Passed to displayError as its link argument, and always empty here.
        final String updateUrl = "";

        if (this.parentActivity.getPackageName().equals(XActivityIDs.iiIIIIIIIi(""))) {
            if (this.cancelable) {
                // 8 is View.GONE, so the web view leaves the layout before the error screen is
                // drawn.
                KBLCordovaActivity.getAppView(this.parentActivity).getView().setVisibility(8);
                this.parentActivity.displayError(ChageINIPluginData.decodeString(""),
                        this.prefix + XActivityIDs.iiIIIIIIIi("") + this.message + ChageINIPluginData.decodeString(""),
                        updateUrl, this.cancelable);
                return;
            }
        } else {
            String message = this.message;
            // The test is > 0, so a marker at index 0 leaves the text whole; otherwise only the
            // part before it is kept, e.g. "abc|def" with marker "|" becomes "abc".
            if(message.indexOf(XActivityIDs.iiIIIIIIIi(""))>0) {
                String subStr = message;
                message = subStr.substring(0, subStr.indexOf(ChageINIPluginData.decodeString("")));
            }

            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(this.parentActivity);
            // This dialog uses the trimmed local message, while the displayError branch uses the
            // untrimmed field.
            builder.setMessage(XActivityIDs.iiIIIIIIIi("") + this.prefix + ChageINIPluginData.decodeString("") + message);
            builder.setTitle(XActivityIDs.iiIIIIIIIi(""));
            // The dialog cannot be cancelled, so the positive button is the only way out, and its
            // listener receives this task.
            builder.setCancelable(false);

            builder.setPositiveButton(ChageINIPluginData.decodeString(""), new TransKeyDismissListener(this));
            // The dialog from create() is discarded; show() builds and shows a dialog of its own.
            builder.create();
            builder.show();
            return;
        }
    }
}
