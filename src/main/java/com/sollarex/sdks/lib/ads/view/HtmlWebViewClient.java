/*
 * Intercepts navigation inside HTML ad web views and decides how each URL leaves the ad. Dial,
 * mail and SMS links go to their system handlers. Other links are handled by the concrete view
 * type: a banner link opens through IntentUtils and its hosting container is removed, while an
 * interstitial link opens with ACTION_VIEW and closes the hosting Activity. Page-finished events
 * are forwarded to the OnHtmlWebViewListener given at construction, and SSL errors cancel the
 * load.
 */
package com.sollarex.sdks.lib.ads.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollarex.sdks.MoleculeFloatingView;
import com.sollarex.sdks.MoleculeModalBottomView;
import com.sollarex.sdks.MoleculeModalView;
import com.sollarex.sdks.MoleculeScrollView;
import com.sollarex.sdks.lib.utils.IntentUtils;
import com.sollarex.sdks.lib.utils.MoleLog;

class HtmlWebViewClient extends WebViewClient {
    private final Context mContext;
    private OnHtmlWebViewListener mListener;
    private String mChannel, mSlot, mSection;
    private AdClick mAdClick;

    HtmlWebViewClient(Context context, OnHtmlWebViewListener listener, String channel, String slot, String section) {
        mContext = context;
        mListener = listener;
        this.mChannel = channel;
        this.mSlot = slot;
        this.mSection = section;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MoleLog.d("HtmlWebViewClient", "[shouldOverrideUrlLoading]" + url);

        if (url.startsWith("tel:")) {
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity; a
            // missing dialer is only logged, and the URL is still reported as handled.
            Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            dial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(dial);
            } catch (ActivityNotFoundException e) {
                MoleLog.d("HtmlWebViewClient", "[shouldOverrideUrlLoading] no dialer for " + url);
            }
            return true;
        }
        if (url.startsWith("mailto:") || url.startsWith("sms:")) {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(email);
            } catch (ActivityNotFoundException e) {
                MoleLog.d("HtmlWebViewClient", "[shouldOverrideUrlLoading] no handler for " + url);
            }
            return true;
        }

        // Returning true for both ad view types keeps the clicked page from loading inside the ad
        // itself; the listener's onClicked runs before any view is removed.
        if (view instanceof HtmlBannerWebView) {
            HtmlBannerWebView htmlBannerWebView = (HtmlBannerWebView)view;
            IntentUtils.clickLink(mContext, url, false);
            if (mListener != null) {
                mListener.onClicked();
                // Remove the container that hosts the clicked ad
                if (mListener instanceof AdView) {
                    // A floating or scroll container that directly holds the AdView is removed
                    // from its own parent, which takes the whole ad off screen.
                    ViewParent adParent = ((AdView)mListener).getParent();
                    if (adParent instanceof MoleculeFloatingView) {
                        MoleculeFloatingView moleculeFloatingView = (MoleculeFloatingView)adParent;
                        ((ViewGroup)moleculeFloatingView.getParent()).removeView(moleculeFloatingView);
                    } else if (adParent instanceof MoleculeScrollView) {
                        MoleculeScrollView moleculeScrollView = (MoleculeScrollView)adParent;
                        ((ViewGroup)moleculeScrollView.getParent()).removeView(moleculeScrollView);
                    } else {
                        // For modal layouts the AdView sits one level deeper, so the grandparent
                        // is checked; if it is neither modal type, nothing is removed.
                        ViewParent grandParentObj = adParent.getParent();
                        if (grandParentObj instanceof MoleculeModalView) {
                            MoleculeModalView moleculeModal = (MoleculeModalView)grandParentObj;
                            ((ViewGroup)moleculeModal.getParent()).removeView(moleculeModal);
                        } else if (grandParentObj instanceof MoleculeModalBottomView) {
                            MoleculeModalBottomView moleculeModal = (MoleculeModalBottomView)grandParentObj;
                            ((ViewGroup)moleculeModal.getParent()).removeView(moleculeModal);
                        }
                    }
                }
            }
            return true;
        } else if (view instanceof HtmlInterstitialWebView) {
            HtmlInterstitialWebView htmlInterstitialWebView = (HtmlInterstitialWebView)view;
            // Unlike the banner path, the interstitial opens the URL with a plain ACTION_VIEW
            // intent, and a missing handler is only logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MoleLog.d("HtmlWebViewClient", "[shouldOverrideUrlLoading] no handler for " + url);
            }
            if (mListener != null) {
                mListener.onClicked();
                // When the listener is the Activity that shows the interstitial, a click also
                // closes that Activity.
                if (mListener instanceof Activity) {
                    ((Activity)mListener).finish();
                }
            }
            return true;
        }
        // Returning false for any other web view lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mListener != null) {
            mListener.onPageFinished(view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
        // Cancelling the handler stops the load on any SSL error, so a page with a certificate
        // problem is not shown.
        handler.cancel();
    }

}
