/*
 * Finds and inspects the FIDO client and the link app on the device, using the PackageManager or a
 * reflective system property lookup. getFidoIntent builds a DISCOVER intent and pins it to the
 * component that getFidoClientComponentName chooses. That lookup accepts an activity only from the
 * two package names in the constants. checkLinkAppInstalled and checkSamsungFidoClientNeedUpdate
 * scan the installed packages by exact name; the latter passes the found versionName to a
 * comparison against a fixed minimum. Failures surface as KFTCException, except in the private
 * component lookup, which returns null.
 */
package com.fennetra.fidolib.kftc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.StringTokenizer;

public class KFTCDeviceInfo {
    /**
     * These are the only two packages getFidoClientComponentName accepts, matched
     * case-insensitively there; checkSamsungFidoClientNeedUpdate compares its own literal of the
     * first one exactly.
     */
    private static final String packageNameSamsungFIDO = "com.sec.android.fido.uaf.client";
    private static final String packageNameLGFIDO = "com.crucialsoft.fido.client";

    /**
     * Reads the ro.serialno system property through reflection, since SystemProperties is not
     * public SDK API. get is static, so the Class object passed as receiver is ignored. Each
     * reflective failure becomes a KFTCException carrying only the original message.
     */
    private static String getSerialNo(Context context) throws KFTCException {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            String serialNo = (String) getMethod.invoke(systemProperties, "ro.serialno");
            return serialNo;
        } catch (ClassNotFoundException e) {
            throw new KFTCException(e.getMessage());
        } catch (NoSuchMethodException e) {
            throw new KFTCException(e.getMessage());
        } catch (InvocationTargetException e) {
            throw new KFTCException(e.getMessage());
        } catch (IllegalAccessException e) {
            throw new KFTCException(e.getMessage());
        }
    }

    private static ComponentName getFidoClientComponentName(Context context) {
        Intent fidoClientIntent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        fidoClientIntent.addCategory(Intent.CATEGORY_DEFAULT);
        fidoClientIntent.setType("application/fido.uaf_client+json");

        PackageManager packageManager = context.getPackageManager();
        // The query uses the same action, category and MIME type that getFidoIntent sends, so a
        // component found here can receive that intent.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(fidoClientIntent, PackageManager.GET_META_DATA);
        System.out.println("list.size : " + resolveInfoList.size());

        String packageName = "";
        String nameActivity = "";

        for (ResolveInfo resolveInfo : resolveInfoList) {
            packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equalsIgnoreCase(packageNameSamsungFIDO)) {
                nameActivity = resolveInfo.activityInfo.name;
                break;
            } else if (packageName.equalsIgnoreCase(packageNameLGFIDO)) {
                nameActivity = resolveInfo.activityInfo.name;
                break;
            }
            // no supported FIDO client matched so far
            packageName = "";
        }
        // The first match in PackageManager order wins. packageName is reset after each non-match,
        // so an empty list or no match leaves it empty and returns null.
        if (nameActivity == null || packageName.isEmpty()) {
            System.out.println("nameActivity is null");
            return null;
        } else {
            return new ComponentName(packageName, nameActivity);
        }
    }

    public static Intent getFidoIntent(Context context) throws KFTCException {
        Intent intentFidoClient = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intentFidoClient.addCategory(Intent.CATEGORY_DEFAULT);
        intentFidoClient.setType("application/fido.uaf_client+json");
        intentFidoClient.putExtra("UAFIntentType", "DISCOVER");

        // An explicit component sends the intent only to the matched client, even when several
        // activities handle it.
        ComponentName componentName = getFidoClientComponentName(context);
        if (componentName == null) {
            throw new KFTCException("Not Found FIDO Client");
        } else {
            intentFidoClient.setComponent(componentName);
            return intentFidoClient;
        }
    }

    private static List<PackageInfo> getInstalledPackageInfos(Context context) throws KFTCException {
        if (context == null) {
            throw new KFTCException("Context is null");
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getInstalledPackages(0);
    }

    public static boolean checkLinkAppInstalled(Context context) throws KFTCException {
        if (context == null) {
            throw new KFTCException("Context is null");
        }
        List<PackageInfo> packageInfos = getInstalledPackageInfos(context);
        for (PackageInfo packageInfo : packageInfos) {
            String packageName = packageInfo.packageName;
            // Exact, case-sensitive match on the link app package, the same package that
            // KFTCOutcomingService binds to.
            if (packageName.equals("org.kftc.fido.lnk.lnk_app")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when version is lower than 15.0.88. Only as many dotted parts as both strings
     * have are compared, left to right, and the first unequal part decides. For example, 14.9.1
     * gives true at 14 < 15, 15.1 gives false at 1 > 0, and 15.0 gives false because all compared
     * parts are equal. A non-numeric part makes parseInt throw NumberFormatException.
     */
    private static boolean checkSamsungFidoClientUpdate(String version) {
        // version : xx.yy.zz
        StringTokenizer versionTokens = new StringTokenizer(version, ".");
        int e = versionTokens.countTokens();
        final String strfido = "15.0.88";
        StringTokenizer fidoTokens = new StringTokenizer(strfido, ".");
        int fidoe = fidoTokens.countTokens();

        if(e > fidoe) {
            e = fidoe;
        }

        for( int i = 0; i < e; i++) {
            int yv = Integer.parseInt(versionTokens.nextToken());
            int v = Integer.parseInt(fidoTokens.nextToken());
            
            if(yv > v) {
                return false;
            } else if(yv < v) {
                return true;
            }

        }

        return false;
    }

    /**
     * Checks the first installed package with that name and throws when it is absent, so false
     * means the client exists and needs no update.
     */
    public static boolean checkSamsungFidoClientNeedUpdate(Context mContext) throws KFTCException {
        if (mContext == null) {
            throw new KFTCException("Context is null");
        }
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            String packageName = packageInfo.packageName;
            if (packageName.equals("com.sec.android.fido.uaf.client")) {
                String version = packageInfo.versionName;
                return checkSamsungFidoClientUpdate(version);
            }
        }
        throw new KFTCException("Not exist Samsung FIDO client");
    }

}
