package app.cert.handler;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * 서버의 앱 버전 조회
 */
public class CertFetchTask extends AsyncTask<Void, Void, String> {
    public final AppUpdater updater;
    public final UpdateCheckCallback listener;

    public CertFetchTask(AppUpdater updater, UpdateCheckCallback listener) {
        this.updater = updater;
        this.listener = listener;
    }

    @Override
    public String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = updater.openConnection(ServerConfig.versionedUrl);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; )
                sb.append(line);
            reader.close();
            return updater.translateObject(new JSONObject(sb.toString()).opt("version"));
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void onPostExecute(String version) {
        ProgressDialog progressDialog = AppUpdater.getProgressDialog(updater);
        if (progressDialog != null)
            progressDialog.dismiss();
        if (version == null || version.isEmpty())
            listener.onFailure();
        else if (updater.measureText(version.replace(".", "")) > updater.measureText(updater.getSavedKey().replace(".", "")))
            listener.onResult(true, version, ServerConfig.versionedUrl);
        else
            listener.onReset();
    }
}
