// Stand-in for the callgate launcher SDK: keeps the service agreement, starts the app's call monitor and reports success.
package com.callgate.launcher;

import android.content.Context;

import app.callmonitor.CallStateStore;

public class LauncherLinker {
    private final Context context;
    private final LauncherListener listener;
    private boolean agreed;
    public final CallStateStore store = new CallStateStore();

    public LauncherLinker(Context context, LauncherListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setServiceAgreement(String appName, String terms, boolean agree) { agreed = agree; }

    public void initCallgateSDK(String key, String server) {
        store.register(context);
        listener.recvLauncherResult(agreed ? 0 : 1, server);
    }
}
