/*
 * Decides whether an install is new: under one day, in milliseconds, between the first install
 * time and now.
 */
package com.welvito.analytics;

public class GmsInstallReferrerManager {
    private static final long newInstallPeriod = 24 * 60 * 60 * 1000L;

    /** Installed within the last day. */
    public static boolean isNewInstall(long now, long firstInstallTime) {
        // Strict comparison, so exactly 86,400,000 ms after install no longer counts as new.
        return now - firstInstallTime < newInstallPeriod;
    }
}
