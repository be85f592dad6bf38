/*
 * Runnable that loads a URL in the target activity's Cordova web view, inside the app rather than
 * externally, and clears the page history.
 */
package app.cert.handler;

import kbli.mobile.common.KBLCordovaActivity;

/**
 * 웹 페이지 표시 작업
 */
public class ShowWebPageTask implements Runnable {

    public final KBLCordovaActivity activity;
    public final KBLCordovaActivity targetActivity;
    public final String url;


    public ShowWebPageTask(KBLCordovaActivity activity, KBLCordovaActivity targetActivity, String url) {
        this.activity = activity;
        this.targetActivity = targetActivity;
        this.url = url;
    }


    @Override
    public void run() {
        KBLCordovaActivity.getAppView(targetActivity).showWebPage(url, false, true, null);
    }
}
