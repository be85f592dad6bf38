/*
 * Picks the web view for an ad format: INTERSTITIAL yields an HtmlInterstitialWebView, and any
 * other format, including null, yields an HtmlBannerWebView.
 */
package com.sollarex.sdks.lib.ads.view;

import android.content.Context;
import android.view.View;

import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.model.AdFormat;

public class AdViewFactory {

    public static View getAdView(Context context, AdData adData, AdFormat adFormat) {
        if (AdFormat.INTERSTITIAL.equals(adFormat)) {
            return new HtmlInterstitialWebView(context, adData);
        } else {
            return new HtmlBannerWebView(context, adData);
        }
    }
    
}
