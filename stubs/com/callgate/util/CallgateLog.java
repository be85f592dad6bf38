// Stand-in for the callgate SDK's log.
package com.callgate.util;

import android.util.Log;

public class CallgateLog {
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
