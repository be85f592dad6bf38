/*
 * Routes debug and error messages to android.util.Log, checking the developer flag on each call;
 * the one-argument forms use the fixed tag.
 */
package com.sollarex.sdks.lib.utils;

import android.util.Log;

import com.sollarex.sdks.lib.common.MoleculeConstants;

/**
 * The SDK's log; quiet unless MoleculeConstants.IS_DEVELOPER.
 */
public class MoleLog {
    private static final String TAG = "Molecule";

    /**
     * Delegates with TAG, so each level keeps its flag check in one place.
     */
    public static void d(String msg) { d(TAG, msg); }

    public static void d(String tag, String msg) {
        if (MoleculeConstants.IS_DEVELOPER)
            Log.d(tag, msg);
    }

    public static void e(String msg) { e(TAG, msg); }

    public static void e(String tag, String msg) {
        if (MoleculeConstants.IS_DEVELOPER)
            Log.e(tag, msg);
    }
}
