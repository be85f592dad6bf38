/*
 * Keeps one shared FIDOSdk and the most recent Context. It builds ServerAPI and LinkAppAPI objects
 * on that context with a result callback, and writes caller settings into static Data fields.
 * getInstance must run before the factory methods, because they use the stored Context.
 */
package com.fennetra.fidolib;

import android.content.Context;

import com.fennetra.fidolib.linkappprocess.LinkAppAPI;
import com.fennetra.fidolib.serverprocess.ServerAPI;
import com.fennetra.fidolib.utils.SLog;

public class FIDOSdk {
    private static FIDOSdk mInstance;
    private static Context mContext;

    public enum ApiVersion{
        api_v1,
        api_v2
    }
    private static String mSdkVersion = "2.03";

    private FIDOSdk( ) {
        mApiVersion = ApiVersion.api_v1;
    }
    private ApiVersion mApiVersion;

    public static FIDOSdk getInstance(Context context) {
        // Stored on every call, even when the instance already exists, so later factory calls use
        // the context passed last.
        mContext = context;
        if (mInstance == null) {
            SLog.LogD("FIDO SDK version name["+mSdkVersion+"]");
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (FIDOSdk.class) {
                if (mInstance == null) {
                    mInstance = new FIDOSdk();
                }
            }
        }
        return mInstance;
    }

    public ServerAPI getServerAPI(ResultAPI resultAPI) {
        return new ServerAPI(mContext,resultAPI);
    }

    /**
     * The no-argument forms cast the stored context to ResultAPI, so they throw ClassCastException
     * unless that context implements ResultAPI.
     */
    public ServerAPI getServerAPI() {return new ServerAPI(mContext, (ResultAPI) mContext);}

    public LinkAppAPI getLinkAppAPI(ResultAPI resultAPI) {
        return new LinkAppAPI(mContext,resultAPI);
    }

    public LinkAppAPI getLinkAppAPI() {return new LinkAppAPI(mContext, (ResultAPI) mContext);}

    public void setUserID(String uesrId){
        Data.UDER_ID = uesrId;
    }

    public void setURLInfo(String url){
        Data.SITE_INFO = url;
    }

    public void setApiVersion(ApiVersion apiVersion){
        mApiVersion = apiVersion;
    }

    public ApiVersion getApiVersion(){
        return mApiVersion;
    }


    public void setInternalTest(boolean state){
        Data.INTERNAL_TEST = state;
    }

    public void setLnkappResponseTime(int time){
        Data.LNKAPP_TIME_OUT_TIME = time;
    }
}
