/*
 * Calls static methods of MoleculeConstants by reflection, passing null as the receiver. These
 * calls initialize the SDK, set keys and the location preference, read the advertising id and
 * manage a list of target browsers. Every method catches any exception, prints it and returns a
 * fallback: false for boolean results, null for the ad id, and an empty list or empty string for
 * the getters. Molecule is the public facade that forwards to these statics.
 */
package com.sollarex.sdks;

import android.content.Context;

import com.sollarex.sdks.lib.common.MoleculeConstants;

import java.lang.reflect.Method;
import java.util.ArrayList;

class MoleUtils {

    private static final String TAG = "Utils";

    /**
     * Returns true only when the reflective call completes without throwing; it does not report
     * any result from the target.
     */
    static boolean setAppKey(Context context, String appKey, String publisherKey, String mediaKey) {
        try {
            Method method = MoleculeConstants.class.getMethod("setAppKey", String.class, String.class, String.class);
            // A null receiver works only because the target is static; for an instance method,
            // invoke would throw NullPointerException, which the catch below turns into false.
            method.invoke(null, appKey, publisherKey, mediaKey);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static boolean setLocationDisable(Context context, boolean is) {
        try {
            Method method = MoleculeConstants.class.getMethod("setLocationDisable", Context.class, boolean.class);
            method.invoke(null, context, is);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static void init(Context context) {
        try {
            Method method = MoleculeConstants.class.getMethod("init", Context.class);
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the lookup or the call fails, so callers must handle a null id.
     */
    public static String getGoogleAdId() {
        String adId = null;
        try {
            Method method = MoleculeConstants.class.getMethod("getGoogleAdId");
            adId = (String) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adId;
    }


    static boolean clearTargetBrowser(Context context) {
        try {
            Method method = MoleculeConstants.class.getMethod("clearTargetBrowser", Context.class);
            // The Boolean cast is unboxed to the boolean return type. If the target returns null,
            // unboxing throws NullPointerException inside the try and the method returns false,
            // and the same holds for each Boolean-returning wrapper below.
            return (Boolean) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //添加
    static boolean addTargetBrowser(Context context, String target) {
        try {
            Method method = MoleculeConstants.class.getMethod("addTargetBrowser", Context.class, String.class);
            return (Boolean) method.invoke(null, context, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //添加
    public static boolean addTargetBrowser(Context context, String target, int index) {
        try {
            Method method = MoleculeConstants.class.getMethod("addTargetBrowser", Context.class, String.class, int.class);
            return (Boolean) method.invoke(null, context, target, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //添加
    public static boolean addTargetBrowserList(Context context, ArrayList<String> list) {
        try {
            // new ArrayList<>().getClass() evaluates to ArrayList.class, so the lookup finds only
            // a target declared with an ArrayList parameter, not List or Collection.
            Method method = MoleculeConstants.class.getMethod("addTargetBrowserList", Context.class, new ArrayList<>().getClass());
            return (Boolean) method.invoke(null, context, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //设置
    public static boolean setTargetBrowser(Context context, String target) {
        try {
            Method method = MoleculeConstants.class.getMethod("setTargetBrowser", Context.class, String.class);
            return (Boolean) method.invoke(null, context, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //设置
    public static boolean setTargetBrowserList(Context context, ArrayList<String> list) {
        try {
            Method method = MoleculeConstants.class.getMethod("setTargetBrowserList", Context.class, new ArrayList<>().getClass());
            return (Boolean) method.invoke(null, context, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static ArrayList<String> getTargetBrowserList(Context context) {
        // Starts as an empty list so a failed call returns empty, but a null result from the
        // target replaces it and null is returned.
        ArrayList<String> list = new ArrayList<>();
        try {
            Method method = MoleculeConstants.class.getMethod("getTargetBrowserList", Context.class);
            // The cast is unchecked, so element types are not verified here and a non-String
            // element only fails when it is read.
            list = (ArrayList<String>) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }


    public static String getTargetBrowser(Context context, int index) {
        // Falls back to the empty default when the call throws; a null returned by the target is
        // passed back as null.
        String t = "";
        try {
            Method method = MoleculeConstants.class.getMethod("getTargetBrowser", Context.class, int.class);
            t = (String) method.invoke(null, context, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * The two removeTargetBrowser overloads are told apart in the lookup by their int or String
     * parameter type.
     */
    public static boolean removeTargetBrowser(Context context, int index) {
        try {
            Method method = MoleculeConstants.class.getMethod("removeTargetBrowser", Context.class, int.class);
            return (Boolean) method.invoke(null, context, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean removeTargetBrowser(Context context, String target) {
        try {
            Method method = MoleculeConstants.class.getMethod("removeTargetBrowser", Context.class, String.class);
            return (Boolean) method.invoke(null, context, target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
