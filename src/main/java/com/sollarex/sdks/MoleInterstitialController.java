/*
 * Wraps an AdInterstitialController built reflectively from an Activity plus channel, section and
 * slot. Each method is named for the Activity callback it relays and forwards it by method name to
 * the controller. Failures are printed and swallowed, leaving calls as no-ops.
 */
package com.sollarex.sdks;

import android.app.Activity;
import android.content.Intent;

import com.sollarex.sdks.lib.ads.controller.AdInterstitialController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MoleInterstitialController {
    /**
     * Stays null if construction throws; mClass is set before the lookup, so this field is the
     * effective guard for every method.
     */
    private Object mTGInterstitalController;
    private Class<?> mClass;

    /**
     * Looks up the public constructor taking an Activity and three Strings; arguments are passed
     * in the order channel, section, slot.
     */
    public MoleInterstitialController(Activity activity, String channel, String section, String slot) {

        Class<?>[] paramTypes = new Class[4];
        paramTypes[0] = Activity.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        try {
            mClass = AdInterstitialController.class;
            Constructor<?> constructor = AdInterstitialController.class.getConstructor(paramTypes);
            mTGInterstitalController = constructor.newInstance(activity, channel, section, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onCreate() {
        if (mClass != null && mTGInterstitalController != null) {
            try {
                Method method = mClass.getMethod("onCreate");
                method.invoke(mTGInterstitalController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (mClass != null && mTGInterstitalController != null) {
            try {
                Method method = mClass.getMethod("onResume");
                method.invoke(mTGInterstitalController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPause() {
        if (mClass != null && mTGInterstitalController != null) {
            try {
                Method method = mClass.getMethod("onPause");
                method.invoke(mTGInterstitalController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The lookup uses the name onDestory exactly as spelled, and getMethod matches names exactly,
     * so only a target method of that exact name is called.
     */
    public void onDestory() {
        if (mClass != null && mTGInterstitalController != null) {
            try {
                Method method = mClass.getMethod("onDestory");
                method.invoke(mTGInterstitalController);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relays the request code, result code and Intent unchanged, with the two codes looked up as
     * primitive int parameters.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mClass != null && mTGInterstitalController != null) {
            try {
                Method method = mClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
                method.invoke(mTGInterstitalController, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
