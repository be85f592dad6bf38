/*
 * Constructing this client turns on JavaScript for the given WebView and exposes a MoleculeBridge
 * to page scripts as the name Molecule.
 */
package com.sollarex.sdks;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SyncWebViewClient extends WebViewClient {

    public SyncWebViewClient(Activity act, WebView wv) {
        wv.getSettings().setJavaScriptEnabled(true);
        MoleculeBridge gb = new MoleculeBridge(act, wv);
        wv.addJavascriptInterface(gb, "Molecule");
    }
}
