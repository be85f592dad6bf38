/*
 * Drives the app-update check. runUpdate can show a blocking spinner and then starts a
 * CertFetchTask that is given this instance. openConnection builds an already-connected HTTP
 * request carrying the session ID and token from ServerConfig, and the measure and translate
 * methods hand parsing and trimming to CommonBaseActivity helpers. xorDecode is a static string
 * decoder that other classes call.
 */
package app.cert.handler;

import android.app.ProgressDialog;

import de.appplant.cordova.plugin.notification.Options;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import kbli.mobile.common.CommonBaseActivity;
import kbli.mobile.common.plugin.pki.CertificateInfo;

import kr.co.ralreMex.R;

import org.apache.cordova.CordovaActivity;

/*
 * 앱 업데이트
 */
public class AppUpdater {
    private static final String emptyText = "";
    private static final String placeholderLabel = "";
    private static final String placeholderValue = "";
    private final String className = AppUpdater.class.getName();
    private CordovaActivity activity;
    private ProgressDialog progressDialog;

    public AppUpdater(CordovaActivity context) {
        activity = context;
    }

    /**
     * Only this constructor sets progressDialog; with the other one runUpdate skips the spinner
     * and getProgressDialog returns null.
     */
    public AppUpdater(CordovaActivity context, ProgressDialog progressDialog) {
        activity = context;
        this.progressDialog = progressDialog;
    }

    //앱 업데이트 실행
    public void runUpdate(UpdateCheckCallback listener) {
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(activity.getString(R.string.alert_title_appupdate));
            progressDialog.setMessage(activity.getString(R.string.alert_text_appupdate));
            // Not cancelable, so the spinner stays up until code holding it through
            // getProgressDialog dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        new CertFetchTask(this, listener).execute();
    }

    //커넥션 준비
    public HttpURLConnection openConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        // A null sessionId or token is sent as an empty header value rather than passing null to
        // setRequestProperty.
        httpConnection.setRequestProperty(CertificateInfo.decode(""), ServerConfig.sessionId != null ? ServerConfig.sessionId : emptyText);
        httpConnection.setRequestProperty(Options.iiIIIIIIIi(""), ServerConfig.token != null ? ServerConfig.token : emptyText);
        httpConnection.setRequestProperty(CertificateInfo.decode(""), Options.iiIIIIIIIi(""));
        httpConnection.setRequestMethod(CertificateInfo.decode(""));
        httpConnection.setDoOutput(true);
        // Only the connect timeout of 4 seconds is set; reads keep the connection's default
        // timeout.
        httpConnection.setConnectTimeout(4000);
        // The connection is already open when returned, so callers can use its streams at once but
        // can no longer change request properties.
        httpConnection.connect();
        return httpConnection;
    }

    public String getSavedKey() {
        return ServerConfig.appVersion;
    }

    public int measureText(String text) {
        // The cast requires the activity given to the constructor to be a CommonBaseActivity;
        // otherwise a ClassCastException is thrown here.
        CommonBaseActivity cbAct = (CommonBaseActivity) activity;
        return cbAct.parseIntOrZero(text);
    }

    public int measureObject(Object object) {
        CommonBaseActivity cbAct = (CommonBaseActivity) activity;
        // A null object throws NullPointerException from toString before any parsing happens.
        return cbAct.parseIntOrZero(object.toString());
    }

    public String translateText(String value) {
        CommonBaseActivity cbAct = (CommonBaseActivity) activity;
        return cbAct.trimOrEmpty(value);
    }

    public String translateObject(Object value) {
        CommonBaseActivity cbAct = (CommonBaseActivity) activity;
        return cbAct.toTrimmedString(value);
    }

    public static ProgressDialog getProgressDialog(AppUpdater appUpdater) { return appUpdater.progressDialog; }

    //문자열 복호화 (뒤에서부터 두 키로 번갈아 XOR)
    public static String xorDecode(String encoded) {
        // Walks backwards from the last character, XOR-ing it with 0xe and the one before it with
        // 0x73, then steps back two; for length 3, index 2 uses 0xe, index 1 uses 0x73 and index 0
        // uses 0xe, so the key parity is counted from the end, not the start.
        int length = encoded.length();
        char[] decoded = new char[length];
        int i = length - 1;
        while (i >= 0) {
            char current = encoded.charAt(i);
            int next = i - 1;
            decoded[i] = (char) (current ^ 0xe);
            // With an odd length the first character has no partner, so the loop stops here
            // instead of reading index -1.
            if (next < 0) {
                break;
            }
            i = next - 1;
            decoded[next] = (char) (encoded.charAt(next) ^ 0x73);
        }
        return new String(decoded);
    }
}
