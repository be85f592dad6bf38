/*
 * Cordova plugin that downloads the PDF at args[0] into the app cache as viewer.pdf and opens it
 * in an external viewer through a FileProvider URI. execute starts a DownloadTask from the UI
 * thread. The task shows a progress dialog, streams the file in the background, then launches the
 * viewer and reports the file path, or reports an error on failure or cancel.
 */
package kbli.mobile.common.plugin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import app.cert.handler.DownloadCancelListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * PDF를 내려받아 보기 앱으로 열기: args[0] PDF 주소
 */
public class PDFViewerPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // AsyncTask has to be started from the main thread, hence the hop before execute.
        cordova.getActivity().runOnUiThread(() -> new DownloadTask(callbackContext).execute(args.optString(0)));
        return true;
    }

    public class DownloadTask extends AsyncTask<String, Void, File> {
        private final CallbackContext callbackContext;
        private ProgressDialog progressDialog;

        DownloadTask(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(cordova.getActivity());
            progressDialog.setOnCancelListener(new DownloadCancelListener(this, this));
            progressDialog.show();
        }

        @Override
        protected File doInBackground(String... urls) {
            // Every download reuses this one file name, so each overwrites the last.
            File file = new File(cordova.getActivity().getCacheDir(), "viewer.pdf");
            try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // The loop stops early once cancelled; a cancelled task then goes to onCancelled
                // rather than onPostExecute.
                for (int n; (n = in.read(buf)) != -1 && !isCancelled(); )
                    out.write(buf, 0, n);
                return file;
            } catch (Exception e) {
                // Any failure, such as a bad URL or a network error, yields null, which
                // onPostExecute reports as a failed download.
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            // Called in place of onPostExecute once the task has been cancelled.
            callbackContext.error("cancelled");
        }

        @Override
        protected void onPostExecute(File file) {
            progressDialog.dismiss();
            if (file == null) {
                callbackContext.error("download failed");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority, the package name plus .fileprovider, has to match a declared
            // FileProvider, or getUriForFile throws IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(cordova.getActivity(),
                    cordova.getActivity().getPackageName() + ".fileprovider", file), "application/pdf");
            // Lets the viewer read the cached file through the content URI without any storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no installed app handles PDFs, startActivity throws and success is not sent.
            cordova.getActivity().startActivity(intent);
            callbackContext.success(file.getAbsolutePath());
        }
    }
}
