package com.sollarex.sdks.lib.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.common.MoleculeConstants;

/**
 * A web view for an ad's HTML: scripts on, no scroll bars, transparent, loaded relative to the ad server.
 */
public class BaseHtmlWebView extends WebView {
    protected AdData mAdData;

    public BaseHtmlWebView(Context context, AdData adData) {
        super(context);
        mAdData = adData;
        getSettings().setJavaScriptEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setAdData(AdData adData) {
        mAdData = adData;
    }

    public void loadHtmlResponse(String html) {
        loadDataWithBaseURL(MoleculeConstants.getAdUrl(), html, "text/html", "utf-8", null);
    }
}
