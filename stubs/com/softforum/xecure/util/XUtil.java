// Stand-in for the xecure SDK's XUtil: the file and set-up helpers the app calls.
package com.softforum.xecure.util;

import android.content.Context;

import java.io.File;

public class XUtil {
    private static int logLevel;

    public static boolean checkResourcesUpdate(Context context) { return !new File(context.getFilesDir(), "xecure").isDirectory(); }

    public static void initializeXecureCoreConfig(Context context, boolean reset) { new File(context.getFilesDir(), "xecure").mkdirs(); }

    public static void setLogLevel(int level) { logLevel = level; }

    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null)
            for (File f : files)
                deleteDirectory(f);
        return dir.delete();
    }
}
