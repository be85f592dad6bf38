/*
 * Banner callbacks for load success, failure with a NetworkError, and click.
 */
package com.sollarex.sdks.common;

public interface OnBannerAdListener {
    void onAdLoaded();

    void onAdFailed(NetworkError errorCode);

    void onAdClicked();
}
