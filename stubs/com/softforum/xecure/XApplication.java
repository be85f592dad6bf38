// Stand-in for the xecure SDK's XApplication: its debug log.
package com.softforum.xecure;

import android.util.Log;

public class XApplication {
    public static void log(String tag, String where, String msg) { Log.d(tag, where + " " + msg); }

    public static void log(String tag, String msg) { Log.d(tag, msg); }
}
