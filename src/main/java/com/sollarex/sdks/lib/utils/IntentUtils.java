package com.sollarex.sdks.lib.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sollarex.sdks.lib.common.MoleculeConstants;

import java.net.URISyntaxException;

public class IntentUtils {
    /**
     * Opens an ad's link in a new task: an "intent:" link as its intent, else in the first target
     * browser that is installed, else with any viewer. The external flag opens web links only in a
     * browser, never in an app that claims the link.
     */
    public static void clickLink(Context context, String url, boolean external) {
        Intent intent;
        try {
            intent = url.startsWith(MoleculeConstants.CHROME_INTENT + ":") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            MoleLog.e("bad link " + url);
            return;
        }
        intent.setComponent(null);
        intent.setSelector(null);
        if (external)
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String browser : MoleculeConstants.getTargetBrowserList(context)) {
            Intent target = new Intent(intent).setPackage(browser);
            if (context.getPackageManager().resolveActivity(target, 0) != null) {
                intent = target;
                break;
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MoleLog.e("no activity for " + url);
        }
    }
}
