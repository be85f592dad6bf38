/*
 * Debug logging that stays silent unless the static debug flag is switched on.
 */
package com.welvito.util;

import android.util.Log;

public class LogUtil {
    public static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug)
            Log.d(tag, msg);
    }
}
