package com.welvito.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * The Google advertising id, fetched off the main thread; where Play services cannot give one, the
 * app-scoped id stands in, so the listener never gets null.
 */
public class AdidManager {
    private static final AdidManager instance = new AdidManager();

    public interface Listener {
        void onFinish(String adId);
    }

    public static AdidManager getInstance() {
        return instance;
    }

    public void loadAdId(final Context context, final Listener listener) {
        new Thread(() -> {
            String id = null;
            try {
                id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception ignored) {
            }
            listener.onFinish(id != null ? id : getIdfv(context));
        }).start();
    }

    /** An id for this app on this device, made once and kept. */
    public synchronized String getIdfv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("molecule_idfv", Context.MODE_PRIVATE);
        String idfv = prefs.getString("idfv", null);
        if (idfv == null) {
            idfv = UUID.randomUUID().toString();
            prefs.edit().putString("idfv", idfv).apply();
        }
        return idfv;
    }
}
