/*
 * Keeps at most one progress dialog in a static field, replacing or closing it on each call, and
 * recycles bitmaps that are not already recycled.
 */
package com.module.selvyocr.idcard.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

/**
 * 진행 표시창과 비트맵 정리
 */
public class Utils {
    private static ProgressDialog progressDialog;

    /** show가 true이면 메시지로 진행 표시창을 띄우고, false이면 떠 있는 창을 닫음 */
    public static void progressDialog(Activity activity, boolean show, String message) {
        // Any dialog still showing is closed first, so a second show never stacks a dialog on top
        // of the first one.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        // A null or finishing activity gets no new dialog, and the field stays null.
        if (show && activity != null && !activity.isFinishing()) {
            progressDialog = ProgressDialog.show(activity, null, message, true, false);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
    }
}
