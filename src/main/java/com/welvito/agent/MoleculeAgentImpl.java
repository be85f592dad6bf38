package com.welvito.agent;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.welvito.analytics.AdidManager;
import com.welvito.analytics.CompetitorManager;
import com.welvito.analytics.HttpCallManager;
import com.welvito.analytics.InstallReferrerManager;
import com.welvito.analytics.ParameterManager;
import com.welvito.analytics.WorkerThread;
import com.welvito.util.LogUtil;

import org.json.JSONObject;

/**
 * Almost all state is static, so it is shared process-wide; isInit is per instance, but loader()
 * only ever builds one.
 */
public class MoleculeAgentImpl implements MoleculeInterface {
    public final static String sdkVersion = "u_0.1.3";
    protected static Context appContext;
    private boolean isInit = false;
    public  static ParameterManager parameterManager ;
    public static HttpCallManager httpManager;
    public static CompetitorManager competitorManager;
    private static boolean isTrackCheck = false;
    private static boolean isDeepLink = false;
    private static boolean isInitialCollect = false;
    public static boolean isLoadPackageSetting = false;
    public static boolean packageServerSetting = false;
    private InstallReferrerManager.ReferrerThread referrerThread;
    private String adId;

    /**
     * The body runs once per instance; the context is stored before the managers are created.
     */
    @Override
    public MoleculeInterface initialize(Context context) {
        if(isInit == false) {
            isInit = true;
            setContext(context);

            //permission check
            checkSettingInfo(context);

            getHttpManager(context);
            getParameterManager(context);
            getCompetitorManager(context);

            LogUtil.d("Molecule", "initialized");
        }
        return this;
    }

    /**
     * An Activity is swapped for its application context so the static field does not hold the
     * activity.
     */
    public static void setContext(Context context) {
        if(context instanceof Activity){
            appContext = context.getApplicationContext();
        }else{
            appContext = context;
        }
    }

    @Override
    public void setKey(String id, String key) {
        parameterManager.setKey(id, key);
    }

    public static Context getContext() {
        return appContext;
    }

    public HttpCallManager getHttpManager(Context context){
        if(httpManager == null){
            httpManager = new HttpCallManager();
        }
        return httpManager;
    }

    public ParameterManager getParameterManager(Context context){
        if(parameterManager == null){
            parameterManager = ParameterManager.getParameterManager(context);
        }
        return parameterManager;
    }

    public CompetitorManager getCompetitorManager(Context context){
        if(competitorManager == null){
            competitorManager = new CompetitorManager();
        }
        return competitorManager;
    }

    /**
     * Returns false when the lookup throws, so a failed check reads as not granted. API 23 and
     * above ask the context; older releases ask the PackageManager.
     */
    private boolean checkPermission(Context context, String permission) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                result = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }else{
                result = (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * check application permission
     * android manifest permission check..
     */
    public void checkSettingInfo(Context context) {
        // Only logs the permission state; a missing permission does not stop setup, but any
        // exception becomes a RuntimeException that fails initialize.
        try {
            // A null context is only logged here; the checks below then throw and land in the
            // catch.
            if((context == null ||context.getPackageName() == null || context.getPackageManager() == null)) {
                LogUtil.d("Molecule","context info is null");
            }
            boolean internet = checkPermission(context, Manifest.permission.INTERNET);
            boolean accNetworkState = checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
            boolean readExternalStorage = checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean writeExternalStorage = checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            LogUtil.d("Molecule","CheckPermission INTERNET permission : "+internet);
            LogUtil.d("Molecule","CheckPermission ACCESS_NETWORK_STATE permission : "+accNetworkState);
            LogUtil.d("Molecule","CheckPermission READ_EXTERNAL_STORAGE permission : "+readExternalStorage);
            LogUtil.d("Molecule","CheckPermission WRITE_EXTERNAL_STORAGE permission : "+writeExternalStorage);

        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(new Exception("Molecule :: AndroidManifest.xml Check Error"));
        }
    }

    @Override
    public void initialCollect(Context context){
        // Failures are printed and swallowed, so startApplication carries on.
        try {
            getAdId();

            //session management
            parameterManager.manageSession();

            // start the referrer thread when no referrer is stored yet or a new one was received
            if ((!"".equals(InstallReferrerManager.getInstallReferrerParams(context)) || !"".equals(InstallReferrerManager.getReceiverReferrerParams(context))) && !InstallReferrerManager.getOnReceiveReferralFlag(context)) {
                // A referrer is already stored and none is flagged as newly received, so no thread
                // is needed; clearing the reference does not stop a running one.
                referrerThread = null;
            } else if (referrerThread == null || referrerThread.getState() == Thread.State.TERMINATED) {
                // A new thread starts only when none exists or the last one has finished, so at
                // most one runs from here at a time.
                referrerThread = new InstallReferrerManager.ReferrerThread();
                referrerThread.start();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getAdId(){
        // The ad ID arrives later through the listener; a null result keeps the previous value.
        AdidManager.getInstance().loadAdId(appContext, new AdidManager.Listener() {
            @Override
            public void onFinish(String value) {
                if(value != null){
                    adId = value;
                    LogUtil.d("Molecule","ADID :: "+adId);
                }
            }
        });
    }

    @Override
    public void trackCheck(Activity activity) {
        // Nothing is recorded unless the launching intent carries a data URI.
        if(activity!= null && activity.getIntent() != null && activity.getIntent().getData() != null){
            Uri data = activity.getIntent().getData();
            parameterManager.setTrackCode(data);
        }
    }

    @Override
    public void setSearchKeyword(Activity activity, String searchKeyword) {
        parameterManager.setSearchKeyword(searchKeyword);
        WorkerThread.getInstance().callBasicTrace(activity, httpManager);
    }

    @Override
    public void setExtendedAttribute(String mudList) {
        parameterManager.setExtendedAttribute(mudList);
    }

    @Override
    public void setItemList(String itemList, String listName) {
        parameterManager.setItemList(itemList, listName);
    }

    @Override
    public void setEventAttribute(String dataPayLoadEvent) {
        parameterManager.setEventAttribute(dataPayLoadEvent);
    }

    @Override
    public void setEventAttribute(JSONObject dataPayLoadEvent) {
        parameterManager.setEventAttribute(dataPayLoadEvent);
    }

    @Override
    public void setUserAttribute(String dataPayLoadMember) {
        parameterManager.setUserAttribute(dataPayLoadMember);
    }

    @Override
    public void setUserAttribute(JSONObject dataPayLoadMember) {
        parameterManager.setUserAttribute(dataPayLoadMember);
    }

    @Override
    public void setEventLabel(String label) {
        parameterManager.setEventLabel(label);
    }

    @Override
    public void setEventCategory(String category) {
        parameterManager.setEventCategory(category);
    }

    @Override
    public void setEvent(Activity activity, String category, String action, String label, String value) {
        parameterManager.setEvent(category, action, label, value);
        WorkerThread.getInstance().callBasicTrace(activity, httpManager);
    }

    @Override
    public void setEvent(Activity activity, String category, String action, String label, JSONObject value) {
        parameterManager.setEvent(category, action, label, value);
        WorkerThread.getInstance().callBasicTrace(activity, httpManager);
    }

    @Override
    public void setCustomEndPoint(String loggingUrl) {
        // Writes a static field, so the endpoint applies to every later request.
        HttpCallManager.MOLE_LOG_CUSTOM_URL = loggingUrl;
    }

    /**
     * While the log type is "appResumed", start calls send nothing. The context must be an
     * Activity because of the cast.
     */
    @Override
    public void startSession(Context context) {
        if(!"appResumed".equals(parameterManager.getLogType())){
            LogUtil.d("Molecule", "Session Start/Continue");
            trackCheck((Activity) context);
            WorkerThread.getInstance().callBasicTrace(context, httpManager);
        }
    }

    @Override
    public void startSession(Context context, String screenName) {
        if(!"appResumed".equals(parameterManager.getLogType())) {
            LogUtil.d("Molecule", "Session Custom Start");
            parameterManager.setCustomView(screenName);
            startSession(context);
        }
    }

    /**
     * The log type is set before delegating; every overload repeats the "appResumed" guard, so the
     * first check decides.
     */
    @Override
    public void startSession(Context context, String screenName, String logType) {
        if(!"appResumed".equals(parameterManager.getLogType())) {
            parameterManager.setLogType(logType);
            startSession(context, screenName);
        }
    }

    @Override
    public void suspendSession() {
        WorkerThread.getInstance().callBasicTrace(getContext(), httpManager);
    }

    /**
     * The suspend trace uses the stored application context, not an activity.
     */
    @Override
    public void suspendSession(String screenName) {
        LogUtil.d("Molecule", "Session Custom Suspend");
        parameterManager.setCustomView(screenName);
        suspendSession();
    }

    @Override
    public void appPaused() {
        parameterManager.setLogType("appPaused");
        WorkerThread.getInstance().callBasicTrace(getContext(), httpManager);
    }

    @Override
    public void appResumed() {
        // After this, startSession calls are skipped until the log type changes, for example
        // through appPaused.
        parameterManager.setLogType("appResumed");
        WorkerThread.getInstance().callBasicTrace(getContext(), httpManager);
    }

    /**
     * Only stores the screen name; setCollectView also sends a trace.
     */
    @Override
    public void setCustomView(String screenName) {
        parameterManager.setCustomView(screenName);
    }

    @Override
    public void setCollectView(Activity activity, String custView){
        parameterManager.setCollectView(custView);
        WorkerThread.getInstance().callBasicTrace(activity, httpManager);
    }
}
