/*
 * Keeps one lazily built instance holding the advertising id and the limit-tracking flag, written
 * by AdvertisingUtils and read through getDeviceId; every accessor locks the instance.
 */
package com.sollarex.sdks.lib.ads;

import android.content.Context;

/**
 * The device's advertising id, once fetched.
 */
public class ClientMetadata {
    private static ClientMetadata instance;
    private String deviceId;
    private boolean limitAdTracking;

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null)
            instance = new ClientMetadata();
        return instance;
    }

    public synchronized void setAdvertisingInfo(String id, boolean limitAdTracking) {
        this.deviceId = id;
        this.limitAdTracking = limitAdTracking;
    }

    public synchronized boolean isAdvertisingInfoSet() {
        // True once a non-null id is stored, even while tracking is limited.
        return deviceId != null;
    }

    public synchronized String getDeviceId() {
        // Withholds the stored id while limitAdTracking is true.
        return limitAdTracking ? null : deviceId;
    }
}
