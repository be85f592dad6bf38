/*
 * Turns the result of an HTTP fetch into the next step on MainActivity. One success code advances
 * to state next(0), a second code shows a retry dialog, and any other code, or a null one, shows a
 * retry dialog when battery optimization is ignored and a plain message otherwise.
 */
package app.cert.handler;

import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.Multipart.MySingleton;
import kbli.mobile.common.plugin.pki.CertificateInfo;

import kr.co.ralreMex.MainActivity;

public class MainActivityCallback implements HttpFetchCallback {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onResult(String source, String resultCode, String resultMessage) {
        String defaultMessage = MySingleton.xorString("");
        // Source, code and message are logged together before any branching, even when resultCode
        // is null.
        XApplication.log(CertificateInfo.decodeString(""), new StringBuilder().insert(0, source).append(MySingleton.xorString("")).append(resultCode).append(CertificateInfo.decodeString("")).append(resultMessage).toString());
        // One retry listener, holding this callback, is built up front and shared by every dialog
        // branch.
        RetryOnClickListener retryOnClickListener = new RetryOnClickListener(this);
        if (resultCode != null) {
            // A null or empty message falls back to the default text; any other message has every
            // occurrence of one substring replaced.
            String displayMessage = (resultMessage == null || resultMessage.isEmpty()) ? defaultMessage : resultMessage.replace(MySingleton.xorString(""), CertificateInfo.decodeString(""));
            if (resultCode.equals(MySingleton.xorString(""))) {
                MainActivity mainActivity = this.activity;
                MainActivity.goToState(mainActivity, mainActivity.next(0));
            } else if (resultCode.equals(CertificateInfo.decodeString(""))) {
                MainActivity.showDialog(this.activity, displayMessage, retryOnClickListener);
            } else if (this.activity.isBatteryOptimizationIgnored()) {
                MainActivity.showDialog(this.activity, displayMessage + MySingleton.xorString(""), retryOnClickListener);
            } else {
                MainActivity.showMessage(this.activity, displayMessage);
            }
        } else if (this.activity.isBatteryOptimizationIgnored()) {
            MainActivity.showDialog(this.activity, new StringBuilder().insert(0, defaultMessage).append(CertificateInfo.decodeString("")).toString(), retryOnClickListener);
        } else {
            MainActivity.showMessage(this.activity, defaultMessage);
        }
    }
}
