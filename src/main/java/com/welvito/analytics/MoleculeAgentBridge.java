/*
 * Exposes agent calls to JavaScript in a WebView. The WebView invokes JavaScript-interface methods
 * on a background thread, so each method posts its agent call to the activity's main thread, where
 * calls run in the order posted. Each method returns to the page before the agent has acted.
 */
package com.welvito.analytics;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.welvito.agent.MoleculeAgent;

/**
 * The "MoleculeAgent" object of the web page: the agent's calls, on the main thread.
 */
public class MoleculeAgentBridge {
    /**
     * Serves both as the thread to post to and as the context handed to the agent.
     */
    private final Activity activity;

    public MoleculeAgentBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only methods with this annotation are reachable from the page on API 17 and later.
     */
    @JavascriptInterface
    public void startActivity(String name) { activity.runOnUiThread(() -> MoleculeAgent.startActivity(activity, name)); }

    @JavascriptInterface
    public void endActivity(String name) { activity.runOnUiThread(() -> MoleculeAgent.endActivity(name)); }

    @JavascriptInterface
    public void setSearchKeyword(String keyword) { activity.runOnUiThread(() -> MoleculeAgent.setSearchKeyword(activity, keyword)); }

    @JavascriptInterface
    public void login() { activity.runOnUiThread(() -> MoleculeAgent.login(activity)); }

    @JavascriptInterface
    public void join() { activity.runOnUiThread(() -> MoleculeAgent.join(activity)); }

    @JavascriptInterface
    public void setEvent(String category, String action, String label, String value) {
        activity.runOnUiThread(() -> MoleculeAgent.setEvent(activity, category, action, label, value));
    }

    @JavascriptInterface
    public void setCollectView(String name) { activity.runOnUiThread(() -> MoleculeAgent.setCollectView(activity, name)); }
}
