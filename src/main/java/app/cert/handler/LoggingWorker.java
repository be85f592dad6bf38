/*
 * WorkManager worker that writes one debug log line and always returns success, so WorkManager
 * never retries it.
 */
package app.cert.handler;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kbli.mobile.common.plugin.pki.CertificateInfo;

public class LoggingWorker extends Worker {

    private static final String logTag = "MyWorker";

    public LoggingWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    @Override
    public ListenableWorker.Result doWork() {
        final String log = "";

        // The line goes under the tag "MyWorker", after the helper decodes the log value.
        Log.d(logTag, CertificateInfo.decodeString(log));

        return Result.success();
    }
}
