package com.sollarex.sdks.lib.utils;

import android.content.Context;
import android.content.Intent;

import com.sollarex.sdks.common.TGActivity;

public class ManifestUtils {
    /** Logs an error when the app's manifest does not declare the interstitial activity. */
    public static boolean checkWebViewActivitiesDeclared(Context context) {
        boolean declared = context.getPackageManager().resolveActivity(new Intent(context, TGActivity.class), 0) != null;
        if (!declared)
            MoleLog.e("AndroidManifest.xml must declare " + TGActivity.class.getName());
        return declared;
    }
}
