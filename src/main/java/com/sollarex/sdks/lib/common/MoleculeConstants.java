/*
 * SDK-wide static settings and shared state: API URL, broadcast action names, image-loader setup,
 * the advertising id, the location-disable switch and the target browser list. init() runs first:
 * it may replace the default API URL with a manifest value, and it starts a background task that
 * later stores the advertising id. The location and browser methods are thin static fronts over
 * TGSharedPreferencesHelper, so their values persist in the app's preferences rather than in this
 * class. Image-loader options are built once and reused by every configuration this class creates.
 */
package com.sollarex.sdks.lib.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollarex.sdks.lib.ads.ClientMetadata;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.sollarex.sdks.lib.universalimageloader.core.AuthImageDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sollarex.sdks.lib.utils.AdvertisingUtils;
import com.sollarex.sdks.lib.utils.LocationService;
import com.sollarex.sdks.lib.utils.MoleLog;

import java.util.ArrayList;

public class MoleculeConstants {
    public static final String SDK_VERSION = "u_1.0.1";
    private static boolean IS_LOCATION_DISABLE = false;

    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    public static final String CHROME_INTENT = "intent";
    public static final String API_VERSION = "1";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
     */
    public static final int UPDATE_CHECK_INTERVAL = 24 * 60 * 60 * 1000; // 24 hours

    public static final LocationService.LocationAwareness DEFAULT_LOCATION_AWARENESS = LocationService.LocationAwareness.NORMAL;
    public static final int DEFAULT_LOCATION_PRECISION = 6;
    public static final float DEFAULT_RATING = 3f;

    /**
     * Default endpoint; init() overwrites it when the manifest supplies an AD_URL meta-data
     * string, and getUrl()/getAdUrl() return whatever value is current.
     */
    private static String API_URL = "https://ads.example";


    /**
     * Built on first use by getDefaultDisplayImageOptions() and then shared.
     */
    private static DisplayImageOptions UIL_DEFAULT_OPTION;

    public static String TRACE_PATH;
    public static final boolean IS_DEVELOPER = false;
    private static final String PATH_TRACE = "";
    public static final String TRACE_PACKAGE = "com.sollarex.sdks";

    //广播类型 [展示，点击，关闭，消失]
    public static final String BROADCAST_INTERSTITIAL_SHOW = "com.sollarex.sdks.interstitial.show";
    public static final String BROADCAST_INTERSTITIAL_CLICK = "com.sollarex.sdks.interstitial.click";
    public static final String BROADCAST_INTERSTITIAL_CLOSE = "com.sollarex.sdks.interstitial.close";
    public static final String BROADCAST_INTERSTITIAL_DISMISS = "com.sollarex.sdks.interstitial.dismiss";
    public static final String EXTRA_BROADCAST_TYPE = "type";
    public static final String EXTRA_BROADCAST_IDENTIFIER = "Identifier";
    public static final String EXTRA_DATA = "data";


    /**
     * Written on the main thread by init()'s onPostExecute; it stays null until that task
     * finishes, or if no id could be obtained.
     */
    private static String mAdvertisingId;
    private static String mMedia;
    private static String mPage;
    private static String mSection;

    /**
     * Call early with a Context: the URL lookup runs synchronously, but the advertising id arrives
     * asynchronously, so getGoogleAdId() may return null right after this returns.
     */
    public static void init(final Context context){
        // the ad server is a setting: the app's manifest meta-data com.sollarex.sdks.AD_URL
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing bundle or key keeps the default URL; only a non-null string replaces it.
            if (metaData != null && metaData.getString("com.sollarex.sdks.AD_URL") != null) {
                API_URL = metaData.getString("com.sollarex.sdks.AD_URL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            MoleLog.d("no ad url setting: " + e);
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread because the synchronous advertising-info fetch must not
                // block the UI.
                ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
                if (clientMetadata.isAdvertisingInfoSet()) {
                    return clientMetadata.getDeviceId();
                }

                // The id is read from ClientMetadata only after a non-null synchronous fetch;
                // without Play Services, or if the fetch returns null, the result is null.
                if(AdvertisingUtils.isPlayServicesAvailable(context)
                        && AdvertisingUtils.fetchAdvertisingInfoSync(context) != null){
                    return clientMetadata.getDeviceId();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                mAdvertisingId = result;
            }
        }.execute();
    }

    /**
     * May be null until init()'s background task has completed.
     */
    public static String getGoogleAdId(){
        return mAdvertisingId;
    }

    /**
     * Builds a fresh Universal Image Loader configuration on each call. Thread priority is
     * NORM_PRIORITY - 2 (5 - 2 = 3). LIFO order loads the newest requests first. Images are cached
     * on disk at no more than 800x800, and images are fetched through AuthImageDownloader.
     */
    public static ImageLoaderConfiguration getImageLoaderConfiguration(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCacheExtraOptions(800, 800, null)
                .defaultDisplayImageOptions(MoleculeConstants.getDefaultDisplayImageOptions())
                .imageDownloader(new AuthImageDownloader(context))
                .build();
        return config;
    }

    /**
     * Lazily built once; callers that need different options should start from
     * getImageOptionBuilder() instead of this shared instance.
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        if (UIL_DEFAULT_OPTION == null) {
            UIL_DEFAULT_OPTION = MoleculeConstants.getImageOptionBuilder().build();
        }
        return UIL_DEFAULT_OPTION;
    }

    /**
     * Returns a new builder each time, so callers can customise it without affecting the shared
     * defaults. A failed load shows a fully transparent ColorDrawable (ARGB 0).
     */
    public static DisplayImageOptions.Builder getImageOptionBuilder() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageOnFail(new ColorDrawable(0x00000000));
        return builder;
    }

    public static String getAdUrl() {
        return getUrl();
    }

    /**
     * Returns "" when PATH_TRACE is empty; otherwise PATH_TRACE is prefixed to the current API
     * URL.
     */
    public static String getTraceUrl(){
        if(TextUtils.isEmpty(PATH_TRACE))
            return "";
        return PATH_TRACE + getUrl();
    }

    public static String getUrl() {
        return API_URL;
    }

    /**
     * Only stores the three values in static fields.
     */
    public static void setAppKey(String media, String page, String section){
        mMedia = media;
        mPage = page;
        mSection = section;
    }

    /**
     * Reads the app key from manifest meta-data. Any lookup exception is only logged, but a null
     * key ends in a RuntimeException, so the manifest entry is required.
     */
    private static String getApiKeyFromManifest(Context context) {
        String apiKey = null;
        try {
            // retrieve the api key
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, flags);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                apiKey = bundle.getString("com.welvito.sdk.appkey");
            }
        }catch (Exception ex){
            MoleLog.d("Caught non-fatal exception while retrieving apiKey: " + ex);
        }

        if(apiKey == null){
            throw new RuntimeException("You must set AndroidManifest.xml in com.sollarex.sdks.appkey");
        }
        return apiKey;
    }

    /**
     * Persists the choice and marks it as saved, so from then on it overrides the manifest value
     * in isLocationDisable().
     */
    public static void setLocationDisable(Context context, boolean disable) {
        TGSharedPreferencesHelper.getInstance().setLocationDisable(context, disable);
    }

    /**
     * A null context counts as disabled. A saved preference wins. Otherwise the manifest value is
     * read once and written back, so later calls skip the manifest.
     */
    public static boolean isLocationDisable(Context context) {
        if(context == null) return true;
        if(TGSharedPreferencesHelper.getInstance().isSaveLocationDisable(context)){
            return TGSharedPreferencesHelper.getInstance().getLocationDisable(context);
        }
        boolean locationDisable = isLocationDisableFromManifest(context);
        TGSharedPreferencesHelper.getInstance().setLocationDisable(context, locationDisable);
        return locationDisable;
    }

    private static boolean isLocationDisableFromManifest(Context context) {
        boolean isLocationDisable = false;
        try {
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, flags);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                // Bundle.getBoolean gives false when the key is absent.
                isLocationDisable = bundle.getBoolean("com.welvito.LOCATION_DISABLE");
            }
        }catch (Exception ex){
            MoleLog.d("Caught non-fatal exception while retrieving apiKey: " + ex);
        }
        return isLocationDisable;
    }

    private static ArrayList<String> TARGET_BROWSER = new ArrayList<String>();


    /**
     * Only static members are used; the private constructor prevents instances.
     */
    private MoleculeConstants() {
    }

    /**
     * The target browser methods below only forward to TGSharedPreferencesHelper, which stores the
     * list as one pipe-separated preference string.
     */
    public static boolean clearTargetBrowser(Context context){
        return TGSharedPreferencesHelper.getInstance().clearTargetBrowser(context);
    }

    public static boolean addTargetBrowser(Context context, String target){
        return TGSharedPreferencesHelper.getInstance().addTargetBrowser(context, target);
    }

    public static boolean addTargetBrowser(Context context,String target ,int locat){
        return TGSharedPreferencesHelper.getInstance().addTargetBrowser(context, target, locat);
    }

    public static boolean addTargetBrowserList(Context context,ArrayList<String> target){
        return TGSharedPreferencesHelper.getInstance().addTargetBrowserList(context, target);
    }

    public static boolean setTargetBrowser(Context context, String target){
        return TGSharedPreferencesHelper.getInstance().setTargetBrowser(context, target);
    }

    public static boolean setTargetBrowserList(Context context, ArrayList<String> target){
        return TGSharedPreferencesHelper.getInstance().setTargetBrowserList(context, target);
    }

    public static ArrayList<String> getTargetBrowserList(Context context){
        return TGSharedPreferencesHelper.getInstance().getTargetBrowserList(context);
    }

    public static String getTargetBrowser(Context context, int locat){
       return TGSharedPreferencesHelper.getInstance().getTargetBrowser(context, locat);
    }

    public static boolean removeTargetBrowser(Context context, int locat){
       return TGSharedPreferencesHelper.getInstance().removeTargetBrowser(context, locat);
    }

    public static boolean removeTargetBrowser(Context context, String target){
        return TGSharedPreferencesHelper.getInstance().removeTargetBrowser(context, target);
    }

}
