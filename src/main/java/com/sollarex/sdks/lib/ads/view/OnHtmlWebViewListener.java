/*
 * Callbacks from HtmlWebViewClient to the view that hosts an HTML ad.
 */
package com.sollarex.sdks.lib.ads.view;

import android.view.View;

public interface OnHtmlWebViewListener {
    void onClicked();
    void onPageFinished(View view);
    void onPageRedirect(View view, String url);
}
