// Stand-in for the native Selvy image-processing library, which can't be had: it has no licence
// here, so its licence check always refuses.
package com.rallelix.selvyimageprocessing;

import android.content.Context;

public class SelvyImageProcessing {
    public static boolean isValidLicense(Context context) {
        return false;
    }

    public static String getVersion() {
        return "stand-in";
    }
}
