/*
 * Declares the operations an implementation must provide: setup with a context and keys, session
 * start and suspend, app pause and resume, screen and view marking, and event, item and user data.
 * Several data setters come in both String and JSONObject forms.
 */
package com.welvito.agent;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

/**
 * What MoleculeAgent asks of its implementation.
 */
public interface MoleculeInterface {
    /**
     * Returns a MoleculeInterface, so the result of initialize can take further calls.
     */
    MoleculeInterface initialize(Context context);

    void setKey(String id, String key);

    void initialCollect(Context context);

    void trackCheck(Activity activity);

    void setSearchKeyword(Activity activity, String searchKeyword);

    void setExtendedAttribute(String mudList);

    void setItemList(String itemList, String listName);

    void setEventAttribute(String dataPayLoadEvent);

    void setEventAttribute(JSONObject dataPayLoadEvent);

    void setUserAttribute(String dataPayLoadMember);

    void setUserAttribute(JSONObject dataPayLoadMember);

    void setEventLabel(String label);

    void setEventCategory(String category);

    void setEvent(Activity activity, String category, String action, String label, String value);

    void setEvent(Activity activity, String category, String action, String label, JSONObject value);

    void setCustomEndPoint(String loggingUrl);

    /**
     * Three overloads, adding an optional screen name and then a log type.
     */
    void startSession(Context context);

    void startSession(Context context, String screenName);

    void startSession(Context context, String screenName, String logType);

    void suspendSession();

    void suspendSession(String screenName);

    void appPaused();

    void appResumed();

    void setCustomView(String screenName);

    void setCollectView(Activity activity, String custView);
}
