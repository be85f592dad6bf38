/*
 * Only View.VISIBLE counts as visible; INVISIBLE and GONE count the same.
 */
package com.sollarex.sdks.lib.utils;

import android.view.View;

public class ViewUtils {
    public static boolean isScreenVisible(int visibility) {
        return visibility == View.VISIBLE;
    }

    public static boolean hasScreenVisibilityChanged(int oldVisibility, int newVisibility) {
        // So GONE to INVISIBLE is no change, while VISIBLE to GONE is one.
        return isScreenVisible(oldVisibility) != isScreenVisible(newVisibility);
    }
}
