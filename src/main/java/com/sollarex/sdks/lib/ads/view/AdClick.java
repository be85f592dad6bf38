package com.sollarex.sdks.lib.ads.view;

/**
 * A click on an ad (HtmlWebViewClient keeps a field of this type).
 */
class AdClick {
}
