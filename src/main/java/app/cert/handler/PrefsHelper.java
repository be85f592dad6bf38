package app.cert.handler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 설정 저장소
 */
public class PrefsHelper {
    private static final String overlayKey = "overlay_asked";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getPref(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPrefValue(Context context, String key) { return getPref(context, key); }

    public static String readPref(Context context, String key) { return getPref(context, key); }

    public static String getDeviceValue(Context context, String key) { return getPref(context, key); }

    public static void save(Context context, String key, String value) { setPref(context, key, value); }

    public static boolean hasPref(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static void writePref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // 다른 앱 위에 그리기 권한을 이미 물었는지
    public static boolean isOverlayReady(Context context) {
        return prefs(context).getBoolean(overlayKey, false);
    }

    public static void prepareOverlay(Context context) {
        writePref(context, overlayKey, true);
    }

    public static String decodeString(String s) { return s; }

    public static String decode(String s) { return s; }

    public static String resolveText(String s) { return s; }
}
