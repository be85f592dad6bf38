/*
 * Public static entry point for SDK-wide setup and target-browser management. Each method forwards
 * its arguments unchanged to the matching MoleUtils static and returns its result, so the
 * reflective calls and their fallback values come from there.
 */
package com.sollarex.sdks;

import android.content.Context;

import java.util.ArrayList;

public class Molecule {
    public static void init(Context context) {
        MoleUtils.init(context);
    }

    /**
     * True means only that the reflective setAppKey call completed without throwing.
     */
    public static boolean setAppKey(Context baseApplication, String appKey, String publisherKey, String mediaKey) {
        return MoleUtils.setAppKey(baseApplication, appKey, publisherKey, mediaKey);
    }


    public static boolean setLocationDisable(Context baseApplication, boolean is) {
        return MoleUtils.setLocationDisable(baseApplication, is);
    }


    public static String getGoogleAdId() {
        return MoleUtils.getGoogleAdId();
    }


    public static boolean clearTargetBrowser(Context context) {
        return MoleUtils.clearTargetBrowser(context);
    }


    /**
     * The add, set and remove methods return false both when the target reports false and when the
     * reflective call fails.
     */
    public static boolean addTargetBrowser(Context context, String target) {
        return MoleUtils.addTargetBrowser(context, target);
    }


    public static boolean addTargetBrowser(Context context, String target, int index) {
        return MoleUtils.addTargetBrowser(context, target, index);
    }


    public static boolean addTargetBrowserList(Context context, ArrayList<String> list) {
        return MoleUtils.addTargetBrowserList(context, list);
    }


    public static boolean setTargetBrowser(Context context, String target) {
        return MoleUtils.setTargetBrowser(context, target);
    }


    public static boolean setTargetBrowserList(Context context, ArrayList<String> list) {
        return MoleUtils.setTargetBrowserList(context, list);
    }


    public static ArrayList<String> getTargetBrowserList(Context context) {
        return MoleUtils.getTargetBrowserList(context);
    }


    /**
     * The index is passed through unchecked; any exception the target raises for it is caught
     * below, and the empty string is returned.
     */
    public static String getTargetBrowser(Context context, int i) {
        return MoleUtils.getTargetBrowser(context, i);
    }


    public static boolean removeTargetBrowser(Context context, String target) {
        return MoleUtils.removeTargetBrowser(context, target);
    }


    public static boolean removeTargetBrowser(Context context, int i) {
        return MoleUtils.removeTargetBrowser(context, i);
    }
}
