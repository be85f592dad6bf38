/*
 * Background thread that reloads the core config from the application context when forceInit is
 * true, and in every case then sets the log level from EnvironmentConfig.
 */
package app.cert.handler;

import com.softforum.xecure.util.EnvironmentConfig;
import com.softforum.xecure.util.XUtil;

import kr.co.ralreMex.MainActivity;

public class XecureInitThread extends Thread {
    public final MainActivity activity;
    public final boolean forceInit;

    public XecureInitThread(MainActivity mainActivity, boolean forceInit) {
        this.activity = mainActivity;
        this.forceInit = forceInit;
    }

    @Override
    public void run() {
        if (this.forceInit) {
            // The application context is used, so the thread keeps no reference to the activity's
            // window; this call is skipped unless forceInit is true.
            XUtil.initializeXecureCoreConfig(this.activity.getApplicationContext(), false);
        }
        // Runs on every start, after any reload, so the level is applied whether or not
        // initialization happened.
        XUtil.setLogLevel(EnvironmentConfig.mLogLevel);
    }
}
