/*
 * Wraps one interstitial ad unit: it loads the ad through an inner AdView, launches TGActivity to
 * show it, and relays that Activity's events back to the app. loadAd fills the ad data, and
 * loadInternalAdView then marks the ad ready and stamps the load time, which show and isReady
 * check. show puts the ad data and a unique identifier into the Activity intent. A receiver
 * registered on the context accepts only the show, dismiss, click and close broadcasts that carry
 * this same identifier and turns them into OnInterstitialAdListener callbacks. loadView can
 * instead place the ad into a layout set by setAdBindLayout. destroy must be called to unregister
 * the receiver.
 */
package com.sollarex.sdks.lib.ads.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollarex.sdks.common.NetworkError;
import com.sollarex.sdks.common.OnInterstitialAdListener;
import com.sollarex.sdks.common.TGActivity;
import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.model.AdFormat;
import com.sollarex.sdks.lib.common.MoleculeConstants;
import com.sollarex.sdks.lib.trace.ExceptionHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollarex.sdks.lib.utils.IntentUtils;
import com.sollarex.sdks.lib.utils.ManifestUtils;
import com.sollarex.sdks.lib.utils.MoleLog;
import com.sollarex.sdks.lib.utils.TGInternalUtils;

public class Interstitial {
    private InterstitialView mInterstitialView;
    /**
     * Identifier shared with TGActivity through the intent extras so that broadcasts from other
     * Interstitial instances are ignored; -1 means no identifier has been set.
     */
    protected long mBroadcastIdentifier = -1;
    private InterstitialState mCurrentInterstitialState; // Set to AD_READY once an ad has been loaded.
    private Context mContext;
    private String mChannel, mSlot, mSection;
    private OnInterstitialAdListener mInterstitialAdListener;
    private boolean mShowClose;

    /**
     * Milliseconds timestamp of the last successful load; it stays 0 until an ad loads, so the
     * age-limited show and isReady overloads return false before the first load.
     */
    protected long mAdLoadTime;

    /**
     * Layout that loadView fills in place of launching TGActivity; it must be set before loadView
     * is called.
     */
    private ViewGroup mBindLayout;
    private ImageView mAdInfoImg;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private enum InterstitialState {
        AD_READY, NOT_READY
    }

    public Interstitial(Context mContext, String channel, String slot, String section, boolean showClose) {
        this(mContext, channel, slot, section, false, showClose);
    }

    /**
     * isCustomViewContents set to true skips the manifest check for the web view activities inside
     * InterstitialView.
     */
    public Interstitial(Context mContext, String channel, String slot, String section, boolean isCustomViewContents, boolean showClose) {
        this.mContext = mContext;
        this.mChannel = channel;
        this.mSlot = slot;
        this.mSection = section;
        this.mShowClose = showClose;
        // Trace Error
        ExceptionHandler.register(this.mContext);
        mInterstitialView = new InterstitialView(this.mContext, this.mChannel, this.mSlot, this.mSection, isCustomViewContents);
        mInterstitialView.setAdUnitId(this.mChannel, this.mSlot, this.mSection);
        mCurrentInterstitialState = InterstitialState.NOT_READY;
        mBroadcastIdentifier = TGInternalUtils.generateUniqueId();

        // ImageLoader setup
        if (!mImageLoader.isInited()) {
            mImageLoader.init(MoleculeConstants.getImageLoaderConfiguration(mContext));
        }

        IntentFilter inffff = new IntentFilter();
        inffff.addAction("com.sollarex.sdks.interstitial.show");
        inffff.addAction("com.sollarex.sdks.interstitial.dismiss");
        inffff.addAction("com.sollarex.sdks.interstitial.click");
        inffff.addAction("com.sollarex.sdks.interstitial.close");

        // The receiver field is initialised before this constructor body runs, so a non-null
        // receiver is registered here; it stays registered until destroy.
        this.mContext.registerReceiver(mInterstitialBroadcastReceiver, inffff);
    }

    private BroadcastReceiver mInterstitialBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an identifier, or with one that belongs to another instance, are
            // dropped before any listener is called.
            if (mBroadcastIdentifier == -1 || intent == null) {
                return;
            }
            long identifier = intent.getLongExtra("Identifier", -1);
            if (identifier != -1 && identifier == mBroadcastIdentifier) {
                if (mInterstitialAdListener == null) {
                    return;
                }
                String action = intent.getAction();
                if ("com.sollarex.sdks.interstitial.dismiss".equals(action)) {
                    mInterstitialAdListener.onInterstitialDismiss();
                } else if ("com.sollarex.sdks.interstitial.show".equals(action)) {
                    mInterstitialAdListener.onInterstitialShow();
                } else if ("com.sollarex.sdks.interstitial.click".equals(action)) {
                    mInterstitialAdListener.onInterstitialClicked();
                } else if ("com.sollarex.sdks.interstitial.close".equals(action)) {
                    // A close broadcast without a "type" extra is reported to the listener as 2.
                    int error_code = intent.getIntExtra("type", 2);
                    mInterstitialAdListener.onInterstitialClosed(error_code);
                }
            }
        }
    };

    public void loadAd() {
        mInterstitialView.loadAd();
    }

    public void loadView() {
        mInterstitialView.loadView();
    }

    /**
     * Only an ad already marked AD_READY by loadInternalAdView is shown; otherwise show returns
     * false and starts nothing.
     */
    public boolean show() {
        switch (mCurrentInterstitialState) {
            case AD_READY:
                Intent intent = new Intent(mContext, TGActivity.class);
                // String.valueOf turns null ids into the text "null" instead of leaving the extras
                // empty.
                intent.putExtra("CHANNEL", String.valueOf(this.mChannel));
                intent.putExtra("SLOT", String.valueOf(this.mSlot));
                intent.putExtra("SECTION", String.valueOf(this.mSection));
                intent.putExtra("CLOSE", mShowClose);
                MoleLog.e(" channel - "+this.mChannel+ " slot -"+this.mSlot+" section - "+this.mSection);
                intent.putExtra("data", mInterstitialView.getAdData());
                intent.putExtra("Identifier", mBroadcastIdentifier);
                // Starting an Activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(mContext instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    /**
     * Age check in whole seconds using integer division: an ad loaded 45 500 ms ago has diffSec
     * 45, so show(30) returns false and show(60) falls through to show().
     */
    public boolean show(int sec) {
        long diffSec = (System.currentTimeMillis() - mAdLoadTime) / 1000;
        if (diffSec > sec) {
            return false;
        }
        return show();
    }

    public boolean isReady() {
        return mCurrentInterstitialState == InterstitialState.AD_READY;
    }

    /**
     * Same age check as show(int); an ad exactly sec seconds old still counts as ready.
     */
    public boolean isReady(int sec) {
        long diffSec = (System.currentTimeMillis() - mAdLoadTime) / 1000;
        if (diffSec > sec) {
            return false;
        }
        return isReady();
    }

    public void setGender(String gender) {
        if (mInterstitialView != null) {
            mInterstitialView.setGender(gender);
        }
    }

    public void setYob(String yob) {
        if (mInterstitialView != null) {
            mInterstitialView.setYob(yob);
        }
    }

    public void setAge(String age) {
        if (mInterstitialView != null) {
            mInterstitialView.setAge(age);
        }
    }

    public void setInterstitialAdListener(OnInterstitialAdListener interstitialAdListener) {
        mInterstitialAdListener = interstitialAdListener;
    }

    /**
     * 타기팅을 위한 사용자의 위치(위도,경도)
     * @param location
     */
    public void setLocation(Location location) {
        if (mInterstitialView != null) {
            mInterstitialView.setLocation(location);
        }
    }

    public void addKeyword(String targetKey, String targetValue) {
        if (mInterstitialView != null) {
            mInterstitialView.addKeyword(targetKey, targetValue);
        }
    }

    /**
     * 스토어 URL
     * @param storeurl
     */
    public void setStoreurl(String storeurl) {
        if (mInterstitialView != null) {
            mInterstitialView.setStoreurl(storeurl);
        }
    }

    public void setEmail(String email) {
        if (mInterstitialView != null) {
            mInterstitialView.setEmail(email);
        }
    }

    public void setAccount(String account) {
        if (mInterstitialView != null) {
            mInterstitialView.setAccount(account);
        }
    }

    public void setKeyword(String keyword) {
        if (mInterstitialView != null) {
            mInterstitialView.addKeyword("keyword", keyword);
        }
    }

    /**
     * 테스트 모드 설정
     * @param testmode
     */
    public void setTestMode(boolean testmode) {
        if (mInterstitialView != null) {
            mInterstitialView.setTestMode(testmode);
        }
    }

    /**
     * coppa 설정
     * @param coppa
     */
    public void setCoppa(boolean coppa) {
        if (mInterstitialView != null) {
            mInterstitialView.setCoppa(coppa);
        }
    }
    
    /**
     * The ids are kept here as well as in the view because show sends them as intent extras and
     * loadView passes them to the web view client.
     */
    public void setAdUnitId(String channel, String slot, String section) {
        this.mChannel = channel;
        this.mSlot = slot;
        this.mSection = section;
        if (mInterstitialView != null) {
            mInterstitialView.setAdUnitId(channel, slot, section);
        }
    }

    public void setUserAgeLevel(String cag) {
        if (mInterstitialView != null) {
            mInterstitialView.setUserAgeLevel(cag);
        }
    }

    public void setExternal(String additionalParameters) {
        if (mInterstitialView != null) {
            mInterstitialView.setExternal(additionalParameters);
        }
    }
    
    public void setAdBindLayout(ViewGroup adBindLayout) {
        this.mBindLayout = adBindLayout;
    }

    /**
     * Must be called once per instance: it unregisters the receiver registered in the constructor
     * and destroys the inner view.
     */
    public void destroy() {

        if (mContext != null) {
            mContext.unregisterReceiver(mInterstitialBroadcastReceiver);
        }

        if (mInterstitialView != null) {
            mInterstitialView.destroy();
        }
    }

    public void pause() {
        if (mInterstitialView != null) {
            mInterstitialView.pause();
        }
    }

    public void resume() {
        if (mInterstitialView != null) {
            mInterstitialView.resume();
        }
    }

    /**
     * Inner AdView that reads and writes the outer instance's state, including its ready flag,
     * load time, bind layout and listener.
     */
    public class InterstitialView extends AdView {
        public InterstitialView(Context context, String channel, String slot, String section, boolean isCustomViewContents) {
            super(context, channel, slot, section);
            if (!isCustomViewContents) {
                ManifestUtils.checkWebViewActivitiesDeclared(context);
            }
            // Interstitials load once per request, so automatic refresh is turned off.
            setAutoreflashDisable();
        }

        public InterstitialView(Context context, String channel, String slot, String section) {
            this(context, channel, slot, section, false);
        }
        
        @Override
        public AdFormat getAdFormat() {
            return AdFormat.INTERSTITIAL;
        }

        @Override
        protected void loadInternalAdView(final AdData adData) {
            // A successful load only records the state: it marks the ad ready and stamps the time,
            // while display happens later in show or loadView.
            if (mAdViewController == null) {
                return;
            }
            MoleLog.e("Loading custom event adapter." + adData.mWidth);
            mCurrentInterstitialState = InterstitialState.AD_READY;
            mAdLoadTime = System.currentTimeMillis();
        }

        /**
         * Shows the loaded ad inside mBindLayout without TGActivity; it does nothing and only logs
         * when the ad data or the bind layout is missing.
         */
        protected void loadView() {
            if (mAdData != null) {
                if (mBindLayout != null) {
                    MoleLog.e("mBindLayout mAdData != null");
                    // The factory's view is cast to the interstitial web view, so its
                    // HtmlWebViewClient treats clicks as interstitial clicks and calls back into
                    // this view.
                    HtmlInterstitialWebView mHtmlWebView = (HtmlInterstitialWebView) AdViewFactory.getAdView(getContext(), mAdData, getAdFormat());
                    if (mHtmlWebView == null) {
                        return;
                    }
                    MoleLog.e("mBindLayout mAdData != null 2");
                    mHtmlWebView.initialize(this, Interstitial.this.mChannel, Interstitial.this.mSlot, Interstitial.this.mSection);
                    mHtmlWebView.loadHtmlResponse(mAdData.mHtml);
                    
                    // Width and height are sizes in dp that are converted to pixels and resized
                    // the bind layout; the following addView requests a layout that applies them.
                    if (mAdData.mWidth != null && mAdData.mHeight != null) {
                        mBindLayout.getLayoutParams().height = TGInternalUtils.asIntPixels(Float.parseFloat(mAdData.mHeight), getContext());
                        mBindLayout.getLayoutParams().width = TGInternalUtils.asIntPixels(Float.parseFloat(mAdData.mWidth), getContext());
                    }
                    mBindLayout.addView(mHtmlWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // The ad info icon appears only when the ad has a landing URL; its image loads
                    // only when an image path is also present.
                    if (!TextUtils.isEmpty(mAdData.mLandingUrl)) {
                        mAdInfoImg = new ImageView(getContext());
                        if (!TextUtils.isEmpty(mAdData.mImgPath)) {
                            mImageLoader.displayImage(mAdData.mImgPath, mAdInfoImg, MoleculeConstants.getImageOptionBuilder().build());
                        }
                        final String adInfoUrl = mAdData.mLandingUrl;
                        mAdInfoImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentUtils.clickLink(Interstitial.this.mContext, adInfoUrl, true);
                            }
                        });
                        mAdInfoImg.setVisibility(View.VISIBLE);
                        int px20 = TGInternalUtils.asIntPixels(20, Interstitial.this.mContext);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(px20, px20, Gravity.CENTER);
                        int translateX = 0;
                        int translateY = 0;
                        if (mAdData.mWidth != null && mAdData.mHeight != null) {
                            // The icon starts centred, and the margins shift it toward a corner of
                            // the ad. For a 300 by 250 ad at density 2 with px20 = 40: translateX
                            // = asIntPixels(150) - 20 = 280 and translateY = asIntPixels(125) - 20
                            // = 230.
                            translateX = TGInternalUtils.asIntPixels((int) Float.parseFloat(mAdData.mWidth) / 2, Interstitial.this.mContext) - (px20 / 2);
                            translateY = TGInternalUtils.asIntPixels((int) Float.parseFloat(mAdData.mHeight) / 2, Interstitial.this.mContext) - (px20 / 2);
                        }
                        
                        // Without width and height both margins stay 0, so the icon stays at the
                        // centre.
                        layoutParams.setMargins(translateX, 0, 0, translateY);
                        mBindLayout.addView(mAdInfoImg, layoutParams);
                    }
                } else {
                    MoleLog.e("mBindLayout mAdData  = null");
                }
            } else {
                MoleLog.e("Loading mAdData = null");
            }
        }

        @Override
        public void onPageFinished(View view) {
            // Intentionally empty for interstitials.
        }

        /**
         * Each callback has its own null check, so clearing the listener inside
         * onInterstitialDownload stops onInterstitialLoaded from being called.
         */
        @Override
        protected void onAdLoadSuccess() {
            if (mInterstitialAdListener != null) {
                mInterstitialAdListener.onInterstitialDownload();
            }
            if (mInterstitialAdListener != null) {
                mInterstitialAdListener.onInterstitialLoaded();
            }
        }

        @Override
        protected void onAdLoadFailed(NetworkError errorCode) {
            if (mInterstitialAdListener != null) {
                mInterstitialAdListener.onInterstitialFailed(errorCode);
            }
        }
    }

}
