/*
 * Checks for Google Play services and reads the advertising id info, copying the id and the limit
 * flag into ClientMetadata.
 */
package com.sollarex.sdks.lib.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.sollarex.sdks.lib.ads.ClientMetadata;

public class AdvertisingUtils {
    public static boolean isPlayServicesAvailable(Context context) {
        // Any status other than SUCCESS, such as missing services or a needed update, returns
        // false.
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Off the main thread: fetches the ad id into ClientMetadata; null when it cannot be had. */
    public static Object fetchAdvertisingInfoSync(Context context) {
        try {
            // Blocks on Play services and throws on the main thread; any exception returns null
            // and leaves ClientMetadata unchanged.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            ClientMetadata.getInstance(context).setAdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
