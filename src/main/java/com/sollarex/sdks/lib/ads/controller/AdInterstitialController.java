/*
 * Shows a full-screen HTML interstitial inside a host Activity. onCreate reads a serialized AdData
 * and a long identifier from the launching Intent, then builds a black CloseableLayout that holds
 * the ad web view and an optional corner info icon. If the data or the view is missing, it
 * finishes the Activity instead. The web view listener and onDestory send show, click and dismiss
 * broadcasts tagged with that identifier, but only when the Intent carried one. The host must call
 * onCreate before adding any content, because the window feature request there must come before
 * setContentView.
 */
package com.sollarex.sdks.lib.ads.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.model.AdFormat;
import com.sollarex.sdks.lib.ads.view.AdViewFactory;
import com.sollarex.sdks.lib.ads.view.CloseableLayout;
import com.sollarex.sdks.lib.ads.view.HtmlInterstitialWebView;
import com.sollarex.sdks.lib.ads.view.OnHtmlWebViewListener;
import com.sollarex.sdks.lib.common.CommonUtils;
import com.sollarex.sdks.lib.common.MoleculeConstants;
import com.sollarex.sdks.lib.trace.ExceptionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollarex.sdks.lib.utils.IntentUtils;
import com.sollarex.sdks.lib.utils.MoleLog;
import com.sollarex.sdks.lib.utils.TGInternalUtils;

public class AdInterstitialController {

    private ImageView mAdInfoImg;
    private CloseableLayout mCloseableLayout;

    private HtmlInterstitialWebView mHtmlInterstitialWebView;
    private Activity mActivity;
    private String mChannel;
    private String mSlot;
    private String mSection;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * A value of -1 means the launching Intent gave no identifier, and every broadcast check below
     * then suppresses sending.
     */
    private long mBroadcastIdentifier = -1;

    /**
     * The page finishing counts as the ad being shown, and a page redirect counts as a click;
     * onClicked sends nothing.
     */
    private OnHtmlWebViewListener mWebViewListener = new OnHtmlWebViewListener() {
        @Override
        public void onPageFinished(View adWebView) {
            if (mActivity == null)
                return;
            if (mBroadcastIdentifier != -1) {
                Intent feedbackIntent = new Intent("com.sollarex.sdks.interstitial.show");
                feedbackIntent.putExtra("Identifier", mBroadcastIdentifier);
                mActivity.sendBroadcast(feedbackIntent);
            }
        }

        @Override
        public void onPageRedirect(View view, String url) {
            if (mActivity == null)
                return;
            if (mBroadcastIdentifier != -1) {
                Intent feedbackIntent = new Intent("com.sollarex.sdks.interstitial.click");
                feedbackIntent.putExtra("Identifier", mBroadcastIdentifier);
                mActivity.sendBroadcast(feedbackIntent);
            }
        }

        @Override
        public void onClicked() {
        }
    };

    /**
     * The ImageLoader is a shared singleton, so it is initialised only on the first controller
     * built; later controllers reuse that configuration.
     */
    public AdInterstitialController(Activity activity, String channel, String slot, String section) {
        MoleLog.e(" AdInterstitialController " + channel);
        mActivity = activity;
        ExceptionHandler.register(mActivity);
        mChannel = channel;
        mSlot = slot;
        mSection = section;
        if (!mImageLoader.isInited()) {
            mImageLoader.init(MoleculeConstants.getImageLoaderConfiguration(mActivity));
        }
    }

    public void onCreate() {
        if (mActivity == null)
            return;
        // This must run before setContentView at the end of this method, or the no-title request
        // would be rejected by the window.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
        Intent intent = mActivity.getIntent();
    
        AdData adResponse = null;
        adResponse = (AdData) intent.getSerializableExtra("data");

        // The identifier is read before the null-data check, so if onDestory is later called after
        // the early finish, a dismiss can still be reported for it.
        mBroadcastIdentifier = mActivity.getIntent().getLongExtra("Identifier", -1);
        if (null == adResponse) {
            mActivity.finish();
            return;
        }
        FrameLayout adLayout = new FrameLayout(mActivity);
        mCloseableLayout = new CloseableLayout(mActivity);
        mCloseableLayout.setBackgroundColor(Color.parseColor("#000000"));
        mCloseableLayout.setOnCloseListener(() -> {
            if (mActivity == null)
                return;
            mActivity.finish();
        });
        FrameLayout.LayoutParams mCloseableLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mCloseableLayoutParams.gravity = Gravity.CENTER;
        // The factory result is cast to the HTML interstitial type for INTERSTITIAL format; a null
        // result closes the Activity without showing anything.
        mHtmlInterstitialWebView = (HtmlInterstitialWebView) AdViewFactory.getAdView(mActivity, adResponse, AdFormat.INTERSTITIAL);
        if (mHtmlInterstitialWebView == null) {
            if (mActivity == null)
                return;
            mActivity.finish();
            return;
        }

        // The listener and the channel, slot and section are attached before the HTML is loaded,
        // so page events from that load reach mWebViewListener.
        mHtmlInterstitialWebView.initialize(mWebViewListener, mChannel, mSlot, mSection);
        
        String htmlData = adResponse.mHtml;
        
        // The placeholders in the ad HTML are filled from mTemplateData before loading, and the
        // result is logged for debugging.
        String html = CommonUtils.getInstance().replaceTemplate(htmlData, adResponse.mTemplateData);
        MoleLog.d("replace = " + html);
        mHtmlInterstitialWebView.loadHtmlResponse(html);

        mCloseableLayout.addView(mHtmlInterstitialWebView, mCloseableLayoutParams);
        // The info icon is added only when an image path exists, yet its image is fetched only
        // when the HTML is non-empty; a tap opens the landing URL either way.
        if (!TextUtils.isEmpty(adResponse.mImgPath)) {
            mAdInfoImg = new ImageView(mCloseableLayout.getContext());
            if (!TextUtils.isEmpty(adResponse.mHtml)) {
                mImageLoader.displayImage(adResponse.mImgPath, mAdInfoImg, MoleculeConstants.getImageOptionBuilder().build());
            }
            final String openUrl = adResponse.mLandingUrl;
            mAdInfoImg.setOnClickListener(v -> IntentUtils.clickLink(mActivity, openUrl, true));
            // The margins are a quarter of the icon size, so if this conversion returns 40 px, the
            // icon sits 10 px in from the bottom-right corner.
            int size = TGInternalUtils.asIntPixels(20.0f, mActivity);
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.BOTTOM);
            ll.setMargins(0, 0, size / 4, size / 4);
            mCloseableLayout.addView(mAdInfoImg, ll);
        }

        FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adViewParams.gravity = Gravity.CENTER;
        adLayout.addView(mCloseableLayout, adViewParams);
        mActivity.setContentView(adLayout);
    }

    /**
     * Empty lifecycle hooks, kept so the host can forward every callback.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Child views are detached before the web view is destroyed, and the dismiss broadcast is sent
     * last, only when an identifier was supplied.
     */
    public void onDestory() {
        if (null != mCloseableLayout)
            mCloseableLayout.removeAllViews();
        if (null != mHtmlInterstitialWebView)
            mHtmlInterstitialWebView.destroy();
        if (mActivity == null)
            return;
        if (mBroadcastIdentifier != -1) {
            Intent feedbackIntent = new Intent("com.sollarex.sdks.interstitial.dismiss");
            feedbackIntent.putExtra("Identifier", mBroadcastIdentifier);
            mActivity.sendBroadcast(feedbackIntent);
        }
    }
}
