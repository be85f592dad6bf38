/*
 * HTML web view for interstitial ads; HtmlWebViewClient recognises this type when a link is
 * clicked, opens the link and finishes a listener that is an Activity.
 */
package com.sollarex.sdks.lib.ads.view;

import android.content.Context;

import com.sollarex.sdks.lib.ads.model.AdData;

public class HtmlInterstitialWebView extends BaseHtmlWebView {

    public HtmlInterstitialWebView(Context context, AdData adData) {
        super(context, adData);
    }
    
    public void initialize(OnHtmlWebViewListener onHtmlWebViewListener, String channel, String slot, String section) {
        setWebViewClient(new HtmlWebViewClient(getContext(), onHtmlWebViewListener, channel, slot, section));
    }
}
