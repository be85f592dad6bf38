package com.welvito.agent;

import android.app.Activity;
import android.app.Application;

import com.welvito.analytics.CompetitorManager;
import com.welvito.util.LogUtil;

import org.json.JSONObject;

/**
 * Static facade over one shared MoleculeInterface; every method goes through loader(), so callers
 * never hold the implementation themselves.
 */
public final class MoleculeAgent {
    private static volatile MoleculeInterface loader;

    /**
     * Builds the implementation on first use and returns that same instance on every later call.
     */
    public static MoleculeInterface loader() {
        if (loader == null) {
            synchronized (MoleculeAgent.class) {
                if (loader == null) {
                    loader = new MoleculeAgentImpl();
                }
            }
        }
        return loader;
    }

    /**
     * The key is set after startApplication, because setKey goes to the parameter manager that
     * initialize creates.
     */
    public static void startApplication(Application application, String id, String key) {
        startApplication(application);
        loader().setKey(id, key);
    }

    public static void startApplication(final Application application){
         loader().initialize(application.getApplicationContext());
        final MoleculeActivityLifecycleCallbacks moleculeActivityLifecycleCallbacks = new MoleculeActivityLifecycleCallbacks(new LifecycleDelegate() {
            @Override
            public void onAppBackgrounded() {
                LogUtil.d("Molecule","App in background");
                loader().appPaused();
            }

            @Override
            public void onAppForegrounded() {
                LogUtil.d("Molecule","App in foreground");
                loader().appResumed();
            }
        });
        application.registerActivityLifecycleCallbacks(moleculeActivityLifecycleCallbacks);
        // One object is registered for both activity and component callbacks, and reports
        // background and foreground through the delegate.
        application.registerComponentCallbacks(moleculeActivityLifecycleCallbacks);
         // Runs after initialize and after the callbacks are registered, since initialCollect
         // relies on the parameter manager being built.
         loader().initialCollect(application.getApplicationContext());
        CompetitorManager.startProcess();
    }

    public static void startActivity(Activity activity, String activityName) {
        // initialize does nothing after its first run, so it can be repeated here to let an
        // activity start tracking before startApplication.
        loader().initialize(activity);
        loader().startSession(activity, activityName);
    }

    public static void endActivity(String activityName) {
        loader().suspendSession(activityName);
    }

    public static void setSearchKeyword(Activity activity, String searchKeyword) {
        loader().setSearchKeyword(activity, searchKeyword);
    }

    public static void setExtendedAttribute(String mudList) {
        loader().setExtendedAttribute(mudList);
    }

    public static void setItemList(String itemList) {
        // The three list setters share one call and differ only by list name: "item", "cart" or
        // "purchaseComplete".
        loader().setItemList(itemList, "item");
    }

    public static void setCartList(String cartList) {
        loader().setItemList(cartList, "cart");
    }

    public static void setOrderList(String purchaseComplete) {
        loader().setItemList(purchaseComplete, "purchaseComplete");
    }

    public static void login(Activity activity){
        // The same string is passed as both screen name and log type.
        loader().startSession(activity, "login","login");
    }

    public static void join(Activity activity){
        loader().startSession(activity, "join","join");
    }

    public static void setEventAttribute(String dataPayloadEvent) {
        loader().setEventAttribute(dataPayloadEvent);
    }

    public static void setEventAttribute(JSONObject dataPayloadEvent) {
        loader().setEventAttribute(dataPayloadEvent);
    }

    public static void setUserAttribute(String dataPayloadMember) {
        loader().setUserAttribute(dataPayloadMember);
    }

    public static void setUserAttribute(JSONObject dataPayloadMember) {
        loader().setUserAttribute(dataPayloadMember);
    }

    public static void setEventLabel(String label) {
        loader().setEventLabel(label);
    }

    public static void setEventCategory(String category) {
        loader().setEventCategory(category);
    }

    public static void setEvent(Activity activity, String category, String action, String label, String value) {
        loader().setEvent(activity, category, action, label, value);
    }

    public static void setEvent(Activity activity, String category, String action, String label, JSONObject value) {
        loader().setEvent(activity, category, action, label, value);
    }

    public static void setCustomEndPoint(String loggingUrl){
        loader().setCustomEndPoint(loggingUrl);
    }

    public static void setCustomView(String screenName){
        loader().setCustomView(screenName);
    }

    public static void setCollectView(Activity activity, String screenName){
        loader().setCollectView(activity, screenName);
    }

}
