package app.cert.handler;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.softforum.xas.XecureAppShield;
import com.softforum.xecure.XApplication;

import de.appplant.cordova.plugin.notification.Options;

import kr.co.ralreMex.MainActivity;

public class SecurityCheckTask extends AsyncTask<Integer, Void, Integer> {

    public final MainActivity activity;

    private SecurityCheckTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public SecurityCheckTask(MainActivity activity, AccessTag tag) {
        this(activity);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Integer doInBackground(Integer... params) {
        XecureAppShield libXas = XecureAppShield.getInstance();

        libXas.setXASContext(ServerConfig.secUrl, "", String.valueOf(101), false);
        libXas.setSSLConfig(200, 2);

        boolean nIsDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        XApplication.log(CommonUtil.decodeString(""), Options.iiIIIIIIIi("") + nIsDebug);

        String nSharedLibraryPath = activity.getApplicationContext().getApplicationInfo().nativeLibraryDir;
        XApplication.log(CommonUtil.decodeString(""), Options.iiIIIIIIIi(""));
        XApplication.log(CommonUtil.decodeString(""), Options.iiIIIIIIIi("") + nSharedLibraryPath);

        int nResult = XecureAppShield.getInstance().checkApp(activity.getApplicationContext(), null);
        XApplication.log(CommonUtil.decodeString(""), Options.iiIIIIIIIi("") + nResult);
        return nResult;
    }

    @Override
    public void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(Integer result) {
        if (result != 0) {
            XecureAppShield libXas = XecureAppShield.getInstance();
            int nErrCode = result;
            String nMsg = libXas.GetErrorMsg(nErrCode);
            XApplication.log(CommonUtil.decodeString(""), Options.iiIIIIIIIi("") + nMsg);

            if (result == 40001) {
                if (MainActivity.getRetryCount(activity) >= 3) {
                    MainActivity.showMessage(activity, CommonUtil.decodeString(""));
                } else {
                    MainActivity.incrementRetryCount(activity);
                    Handler handler = new Handler();

                    handler.postDelayed(new RetryRunnable(this), 500);
                }

            } else if (result == -110) {
                MainActivity.showMessage(activity, Options.iiIIIIIIIi("") + result + CommonUtil.decodeString(""));
            } else {
                MainActivity.showMessage(activity, Options.iiIIIIIIIi("") + result + CommonUtil.decodeString(""));
            }
        } else {
            ServerConfig.token = XecureAppShield.getInstance().getToken();
            ServerConfig.sessionId = XecureAppShield.getInstance().getSID();
            XApplication.log(Options.iiIIIIIIIi(""), CommonUtil.decodeString("") + ServerConfig.sessionId);

            activity.runCheckTask();
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }
}
