/*
 * Fetches the Google advertising ID on a background thread and hands it to an AdIdCallback.
 * runTask starts the work, and doInBackground does the lookup and calls the listener directly from
 * the worker thread, and only when the ID is non-null. onPostExecute does nothing, so the listener
 * is the only way the ID reaches other code.
 */
package app.cert.handler;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.Encrypt.SeedKey;

public class AdIdFetchTask extends AsyncTask<Void, Void, String> {
    public Context context = null;
    private AdIdCallback listener = null;

    public AdIdFetchTask(Context context, AdIdCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Void... itfsInfo) {
        String aId = null;
        try {
            // Any exception here is swallowed by the empty catch: the listener is then not called,
            // and the task returns null, or the ID if only the logging after the callback failed.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            aId = adInfo.getId();
            if (aId != null) listener.onResult(aId);
            XApplication.log(CipherHelper.xorDecode(""), SeedKey.decode("") + aId);
        } catch (Exception e) { }
        return aId;
    }


    public void runTask() {
        // From API 11 the task goes on the shared thread pool, so it runs alongside other
        // AsyncTasks instead of queuing behind them on the serial default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            execute();
        }
    }


    @Override
    public void onPostExecute(String msg) {

    }
}
