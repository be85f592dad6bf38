package app.cert.handler;

import android.content.Context;

public class KeyButton {
    public static String decode(String s) { return s; }

    public static void saveString(Context context, String key, String value) {
        PrefsHelper.setPref(context, key, value);
    }
}
