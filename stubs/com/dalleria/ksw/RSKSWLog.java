// Stand-in for the certificate SDK's log.
package com.dalleria.ksw;

import android.util.Log;

public class RSKSWLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(Exception e) {
        Log.e("RSKSW", "", e);
    }
}
