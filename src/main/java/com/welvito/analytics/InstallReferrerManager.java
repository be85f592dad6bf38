/*
 * Fetches the install referrer from the Play install-referrer service and caches it in a private
 * SharedPreferences file. The getters give empty or false defaults until something has been
 * stored. ReferrerThread reads MoleculeAgentImpl's context, so that context has to be set before
 * the thread runs. The answer arrives later in a listener callback, so the getters can be read
 * before anything is written.
 */
package com.welvito.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.welvito.agent.MoleculeAgentImpl;
import com.welvito.util.LogUtil;

/**
 * The install referrer, kept in the prefs that ParameterManager reads.
 */
public class InstallReferrerManager {
    /**
     * Package-private, so other classes in this package can open the same preferences file by
     * name.
     */
    static final String PREFS = "molecule_install_referrer";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Empty string, not null, until a referrer has been stored.
     */
    public static String getInstallReferrerParams(Context context) {
        return prefs(context).getString("install_referrer", "");
    }

    /**
     * ReferrerThread never writes this key, so it stays empty unless other code writes it.
     */
    public static String getReceiverReferrerParams(Context context) {
        return prefs(context).getString("receiver_referrer", "");
    }

    /**
     * Also not written by ReferrerThread; false by default.
     */
    public static boolean getOnReceiveReferralFlag(Context context) {
        return prefs(context).getBoolean("receiver_flag", false);
    }

    /** Asks the Play Store's install-referrer service once and stores its answer. */
    public static class ReferrerThread extends Thread {
        @Override
        public void run() {
            final Context context = MoleculeAgentImpl.getContext();
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            // startConnection returns at once and the result comes through the listener, so run()
            // ends before anything is stored.
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // On any other response code nothing is written and earlier values stay.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            ReferrerDetails details = client.getInstallReferrer();
                            // firstInstallTime is in milliseconds, the same unit as
                            // System.currentTimeMillis, which isNewInstall compares it with.
                            long firstInstall = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
                            // The installer package name may be null; it is stored as an empty
                            // string.
                            String store = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                            // The referrer reports seconds, stored here as milliseconds, so
                            // 1,700,000,000 s becomes 1,700,000,000,000 ms. apply() writes all
                            // five keys together, asynchronously.
                            prefs(context).edit()
                                    .putString("install_referrer", details.getInstallReferrer())
                                    .putLong("install_beginTimestamp", details.getInstallBeginTimestampSeconds() * 1000)
                                    .putLong("referrer_clickTimestamp", details.getReferrerClickTimestampSeconds() * 1000)
                                    .putString("install_store", store == null ? "" : store)
                                    .putBoolean("is_newInstall", GmsInstallReferrerManager.isNewInstall(System.currentTimeMillis(), firstInstall))
                                    .apply();
                        } catch (Exception e) {
                            // A failed lookup stores nothing; the connection is still ended below.
                            LogUtil.d("Molecule", "install referrer: " + e);
                        }
                    }
                    // Ends the connection whatever the response code, releasing the service once
                    // the answer has been handled.
                    client.endConnection();
                }

                @Override
                public void onInstallReferrerServiceDisconnected() { }
            });
        }
    }
}
