// Stand-in for the XecureAppShield app-integrity SDK: answers as on a clean device and does nothing else.
package com.softforum.xas;

import android.content.Context;

import java.util.UUID;

public class XecureAppShield {
    private static final XecureAppShield instance = new XecureAppShield();
    private String sid = "";
    private String token = "";

    public static XecureAppShield getInstance() { return instance; }

    public void setXASContext(String url, String key, String version, boolean debug) { }

    public void setSSLConfig(int timeout, int mode) { }

    /**
     * Always returns 0 with a fresh random SID and token and contacts no server. The SDK checks
     * the app with its integrity server.
     */
    public int checkApp(Context context, Object extra) {
        sid = UUID.randomUUID().toString();
        token = UUID.randomUUID().toString();
        return 0;
    }

    public String GetErrorMsg(int code) { return String.valueOf(code); }

    public String getSID() { return sid; }

    public String getToken() { return token; }
}
