/*
 * Exposes ad calls to JavaScript running in a WebView. Each @JavascriptInterface method receives
 * channel, section and slot from the page and posts its work to a Handler, so views are built on
 * that Handler's thread. Banners are loaded as HTML and sent back to the page through javascript:
 * URLs. Push, modal, bottom-modal and floating ads attach to the Activity's content FrameLayout,
 * and interstitials are created, loaded and shown when ready.
 */
package com.sollarex.sdks;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sollarex.sdks.common.NetworkError;
import com.sollarex.sdks.common.OnInterstitialAdListener;

import org.json.JSONObject;

public class MoleculeBridge {

    private Activity activity;

    private WebView webView;

    /**
     * The no-argument constructor binds to the Looper of the thread constructing the bridge;
     * construction on a thread without a Looper throws, and posted work runs on that Looper's
     * thread.
     */
    private final Handler handler = new Handler();

    public MoleculeBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * WebView invokes interface methods on its own background thread, so each method only posts a
     * Runnable.
     */
    @JavascriptInterface
    public void moleculeBanner(String channel, String section, String slot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MoleculeView molecule = new MoleculeView(activity, channel, section, slot);
                // Results arrive asynchronously; the page must define moleculeBannerSuccess and
                // moleculeBannerFail globally for these calls to reach it.
                molecule.loadAdHtml(new OnReceiveHtmlListener() {
                    @Override
                    public void onReceiveHtml(String html) {
                        // quoted as a JS string literal so the content cannot break out of the call
                        webView.loadUrl("javascript:moleculeBannerSuccess(" + JSONObject.quote(html) + ");");
                    }

                    @Override
                    public void onReceiveHtmlFail(String message) {
                        webView.loadUrl("javascript:moleculeBannerFail(" + JSONObject.quote(message) + ");");
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void moleculePush(String channel, String section, String slot, boolean showClose) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The ad view is attached only when the content root is a FrameLayout; otherwise
                // the call does nothing and the page is not told.
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                if (contentView != null && contentView instanceof FrameLayout) {
                    MoleculeScrollView view = new MoleculeScrollView(activity, (FrameLayout) contentView, channel, section, slot, showClose);
                    view.loadAd();
                }
            }
        });
    }

    @JavascriptInterface
    public void moleculeModal(String channel, String section, String slot, boolean showClose) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                if (contentView != null && contentView instanceof FrameLayout) {
                    MoleculeModalView view = new MoleculeModalView(activity, (FrameLayout) contentView, channel, section, slot, showClose);
                    view.loadAd();
                }
            }
        });
    }
    /**
     * Same flow as moleculeModal, plus a bottom margin passed straight to the view.
     */
    @JavascriptInterface
    public void moleculeModalBottom(String channel, String section, String slot, boolean showClose,int bottomMargin) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                if (contentView != null && contentView instanceof FrameLayout) {
                    MoleculeModalBottomView view = new MoleculeModalBottomView(activity, (FrameLayout) contentView, channel, section, slot, showClose, bottomMargin);
                    view.loadAd();
                }
            }
        });
    }

    /**
     * x and y are forwarded unchanged to the floating view's constructor.
     */
    @JavascriptInterface
    public void moleculeFloating(String channel, String section, String slot, int x, int y, boolean showClose) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                if (contentView != null && contentView instanceof FrameLayout) {
                    MoleculeFloatingView view = new MoleculeFloatingView(activity, (FrameLayout) contentView, channel, section, slot, x, y, showClose);
                    view.loadAd();
                }
            }
        });
    }

    @JavascriptInterface
    public void moleculeInterstitial(String channel, String section, String slot, boolean showClose) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The five-argument constructor is used, so autoLoadAd is false and showClose
                // becomes the canSure flag; load() below starts the request.
                final MoleInterstitial interstitial = new MoleInterstitial(activity, channel, section, slot, showClose);
                interstitial.setInterstitialAdListener(new OnInterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded() {
                        // Shows only after the loaded callback and a true isReady; because isReady
                        // returns false on reflective failure, a failed check just skips showing.
                        if (interstitial.isReady()) {
                            interstitial.show();
                        }
                    }

                    // Failure and the remaining callbacks do nothing, so the page receives no
                    // result for interstitials.
                    @Override
                    public void onInterstitialFailed(NetworkError error) {

                    }

                    @Override
                    public void onInterstitialShow() {

                    }

                    @Override
                    public void onInterstitialClicked() {

                    }

                    @Override
                    public void onInterstitialClosed(int i) {

                    }

                    @Override
                    public void onInterstitialDismiss() {

                    }

                    @Override
                    public void onInterstitialDownload() {

                    }
                });
                // Subject to load()'s daily check: if the stored day equals today, no request is
                // made and nothing is shown from here.
                interstitial.load();
            }
        });
    }

}
