package app.cert.handler;

import android.content.Context;

public class CommonUtil {
    public static String decodeString(String s) { return s; }

    public static String getPref(Context context, String key) {
        return PrefsHelper.getPref(context, key);
    }
}
