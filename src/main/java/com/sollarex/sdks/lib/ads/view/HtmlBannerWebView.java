/*
 * HTML web view for banner ads; HtmlWebViewClient recognises this type when a link is clicked,
 * opens the link and removes the container that holds the banner.
 */
package com.sollarex.sdks.lib.ads.view;

import android.content.Context;

import com.sollarex.sdks.lib.ads.model.AdData;

public class HtmlBannerWebView extends BaseHtmlWebView {
    
    public HtmlBannerWebView(Context context, AdData adData) {
        super(context, adData);
    }
    
    public void initialize(OnHtmlWebViewListener onHtmlWebViewListener, String channel, String slot, String section) {
        setWebViewClient(new HtmlWebViewClient(getContext(), onHtmlWebViewListener, channel, slot, section));
    }
}
