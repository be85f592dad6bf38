/*
 * Cancel handler that stops a download task when its dialog is cancelled, for example by the back
 * key on a cancelable dialog.
 */
package app.cert.handler;

import android.content.DialogInterface;

import kbli.mobile.common.plugin.PDFViewerPlugin;

public class DownloadCancelListener implements DialogInterface.OnCancelListener {
    public final PDFViewerPlugin.DownloadTask task;
    public final PDFViewerPlugin.DownloadTask downloadTask;

    public DownloadCancelListener(PDFViewerPlugin.DownloadTask downloadTask, PDFViewerPlugin.DownloadTask task) {
        this.downloadTask = downloadTask;
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // cancel(true) allows the running worker thread to be interrupted; only task is cancelled
        // here, and downloadTask is just kept.
        this.task.cancel(true);
    }
}
