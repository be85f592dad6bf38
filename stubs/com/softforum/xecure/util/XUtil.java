// Stand-in for the xecure SDK's XUtil: the file, set-up, name and password helpers the app calls.
// certDir is the device's certificate folder (RSKSWCertManager.folder).
package com.softforum.xecure.util;

import android.content.Context;

import com.dalleria.ksw.RSKSWCertManager;

import java.io.File;

public class XUtil {
    private static int logLevel;
    public static File certDir;

    public static boolean checkResourcesUpdate(Context context) {
        certDir = RSKSWCertManager.folder(context);
        return !new File(context.getFilesDir(), "xecure").isDirectory();
    }

    /** The CN of a distinguished name, or the name itself when it has none. */
    public static String getCNFromRDN(String rdn) {
        for (String part : rdn.split(","))
            if (part.trim().toUpperCase().startsWith("CN="))
                return part.trim().substring(3);
        return rdn;
    }

    /** 0 when usable, 1 when shorter than 10, 2 when it lacks a letter, a digit or a sign. */
    public static int checkPasswordFormat(String password) {
        if (password.length() < 10)
            return 1;
        boolean letter = false, digit = false, sign = false;
        for (char c : password.toCharArray()) {
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
            sign |= !Character.isLetterOrDigit(c);
        }
        return letter && digit && sign ? 0 : 2;
    }

    /** Passwords come as typed when there is no keypad check sum to undo. */
    public static String decryptPassword(String password, byte[] checkSum) {
        return password;
    }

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
