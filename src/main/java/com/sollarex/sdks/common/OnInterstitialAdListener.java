/*
 * Interstitial lifecycle callbacks. Failures carry a NetworkError and onInterstitialClosed takes
 * an int type.
 */
package com.sollarex.sdks.common;

public interface OnInterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialFailed(NetworkError errorCode);

    void onInterstitialShow();

    void onInterstitialDownload();

    void onInterstitialDismiss();

    void onInterstitialClosed(int type);

    void onInterstitialClicked();
}
