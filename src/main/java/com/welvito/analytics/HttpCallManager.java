/*
 * Resolves the log endpoint and posts a form-encoded trace to it, returning the HTTP status.
 * getLogUrl's result, possibly null, is meant to feed post, which turns a null URL or any
 * exception into -1 instead of throwing. post blocks on network I/O, so WorkerThread runs it on
 * its own executor rather than the caller's thread.
 */
package com.welvito.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welvito.util.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a trace to the log endpoint: MOLE_LOG_CUSTOM_URL when set (setCustomEndPoint), else the
 * app's manifest meta-data com.welvito.LOG_URL.
 */
public class HttpCallManager {
    /**
     * Static and public, so one value is shared by every instance; null and the empty string both
     * mean fall back to the manifest.
     */
    public static String MOLE_LOG_CUSTOM_URL = null;

    public String getLogUrl(Context context) {
        if (MOLE_LOG_CUSTOM_URL != null && !MOLE_LOG_CUSTOM_URL.isEmpty())
            return MOLE_LOG_CUSTOM_URL;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the app has no meta-data bundle, or the key is absent or not a string.
            return info.metaData == null ? null : info.metaData.getString("com.welvito.LOG_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // Treated like a missing endpoint, so a later post with this null returns -1.
            return null;
        }
    }

    /** Posts the parameters form-encoded; returns the HTTP status, or -1 when nothing was sent. */
    public int post(String url, Map<String, String> params) {
        if (url == null)
            return -1;
        try {
            StringBuilder body = new StringBuilder();
            // Entries are joined in the map's iteration order; for example {a=1, b="x y"} encodes
            // to a=1&b=x+y. A null key or value makes URLEncoder throw, which the catch turns into
            // -1.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Ten-second limits on connecting and reading keep a dead endpoint from holding
                // the sending thread indefinitely.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Any status, 4xx and 5xx included, is returned as is; only exceptions become -1.
                return connection.getResponseCode();
            } finally {
                // Runs on the return path and on the exception path, before the outer catch logs.
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtil.d("Molecule", "trace not sent: " + e);
            return -1;
        }
    }
}
