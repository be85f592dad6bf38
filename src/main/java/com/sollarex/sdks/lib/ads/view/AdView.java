/*
 * Hosts a banner ad inside a FrameLayout. The constructor builds an AdViewController with a
 * callback, and the public setters pass targeting values to that controller whenever it exists.
 * loadAd asks the controller for an ad. On success, the callback either hands the raw HTML to an
 * OnReceiveHtmlListener, or stores the AdData, renders it in a reused HtmlBannerWebView and sizes
 * this view, its parent or a modal container from the ad's width, height and buttons. Window
 * visibility changes pause or resume the controller's refresh. destroy releases and nulls the
 * controller, after which every forwarding method does nothing.
 */
package com.sollarex.sdks.lib.ads.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollarex.sdks.MoleculeFloatingView;
import com.sollarex.sdks.MoleculeModalBottomView;
import com.sollarex.sdks.MoleculeModalView;
import com.sollarex.sdks.MoleculeScrollView;
import com.sollarex.sdks.OnReceiveHtmlListener;
import com.sollarex.sdks.R;
import com.sollarex.sdks.common.NetworkError;
import com.sollarex.sdks.common.OnLoadAdListener;
import com.sollarex.sdks.lib.ads.controller.AdViewController;
import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.model.AdFormat;
import com.sollarex.sdks.lib.common.TGSharedPreferencesHelper;
import com.sollarex.sdks.lib.trace.ExceptionHandler;
import com.sollarex.sdks.lib.utils.MoleLog;
import com.sollarex.sdks.lib.utils.TGInternalUtils;
import com.sollarex.sdks.lib.utils.ViewUtils;

/**
 * Gets web view events through OnHtmlWebViewListener; of these, only onClicked does any work here,
 * while the page callbacks have empty bodies.
 */
public class AdView extends FrameLayout implements OnHtmlWebViewListener {
    /**
     * Callback handed to the controller; it sends each load result either to the HTML listener or
     * into this view's own rendering path.
     */
    private AdViewController.ControllerCallbackListener mControllerCallBackCallbackListener;
    /**
     * When true, the parent must be a MoleculeScrollView: loadAd hides it, and a successful load
     * shows it again and plays the slide-up animation on it.
     */
    private boolean isUpAnimation = false;
    /**
     * Null when the constructor stopped early (edit mode or no WebView database) and after
     * destroy; every public forwarder checks it first.
     */
    protected AdViewController mAdViewController;


    /**
     * Created on the first successful load and reused afterwards, with only its AdData and HTML
     * replaced.
     */
    private HtmlBannerWebView mBannerWebView; /* The AdWebView housing the latest downloaded creative. */
    private OnLoadAdListener mAdListener;
    /**
     * Last window visibility seen by onWindowVisibilityChanged; it starts at 0, which equals
     * View.VISIBLE.
     */
    private int mScreenVisibility;
    /**
     * Set only on a successful load while no HTML listener is installed; getAdData returns it.
     */
    protected AdData mAdData;
    /**
     * Fixed at construction and handed to the controller, the banner web view and the today-show
     * preference; setAdUnitId changes only the controller's copy.
     */
    private String mMedia, mPage, mSection;

    /**
     * Once set by loadAdHtml it stays set, so every later load, including one started by loadAd,
     * delivers HTML or an error message to it instead of rendering.
     */
    private OnReceiveHtmlListener onReceiveHtmlListener;

    /* Screen state receiver. */
    private BroadcastReceiver mScreenStateReceiver;

    /**
     * Same as the full constructor with no attributes and no slide-up animation.
     */
    public AdView(Context context, String media, String page, String section) {
        this(context, null, media, page, section, false);
    }

    public AdView(Context context, String media, String page, String section, boolean up) {
        this(context, null, media, page, section, up);
    }

    /**
     * The ad unit and animation flag are stored first, so they exist even when the setup below
     * stops early.
     */
    public AdView(Context context, AttributeSet attrs, String media, String page, String section, boolean up) {
        super(context, attrs);
        this.mMedia = media;
        this.mPage = page;
        this.mSection = section;
        this.isUpAnimation = up;

        /* If we're in Android Studio's layout preview mode, quit. */
        if (isInEditMode()) {
            // Returning here leaves mAdViewController null, so loadAd and the setters do nothing
            // in the layout preview.
            return;
        }
        ExceptionHandler.register(context);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        /* If no WebView database instance can be obtained, creating a WebView would fail,
         * so quit this AdView instance. */
        if (WebViewDatabase.getInstance(context) == null) {
            MoleLog.e("fail if we try to create a WebView. Details of this Android bug found at:https://code.google.com/p/android/issues/detail?id=10789");
            // As in edit mode, the controller stays null and every API call on this instance
            // becomes a no-op.
            return;
        }


        mControllerCallBackCallbackListener = new AdViewController.ControllerCallbackListener() {
            @Override
            public void loadAdSuccess(AdData data) {
                // An HTML listener short-circuits rendering: no AdData is stored and none of the
                // ad listener callbacks fire.
                if (onReceiveHtmlListener!= null) {
                    onReceiveHtmlListener.onReceiveHtml(data.mHtml);
                    return;
                }
                
                // Reveals the parent that loadAd hid, before the content is rendered into it.
                if(isUpAnimation) {
                    ((MoleculeScrollView)getParent()).setVisibility(View.VISIBLE);
                    animateUpSlide();
                }
                
                // On success the ad listener hears onDownload, then onLoad from onAdLoadSuccess,
                // then onShow, in that order.
                if (mAdListener != null) {
                    mAdListener.onDownload();
                }
                
                // Stored before rendering, so getAdData returns the new ad even if
                // loadInternalAdView returns early.
                mAdData = data;
                isDataChanged = true;
                loadInternalAdView(data);
                onAdLoadSuccess();
                
                if (mAdListener != null) {
                    mAdListener.onShow();
                }
            }

            @Override
            public void loadAdFailed(NetworkError networkError, AdData data) {
                // networkError must be non-null here because its message is read for the HTML
                // listener.
                if (onReceiveHtmlListener!= null) {
                    onReceiveHtmlListener.onReceiveHtmlFail(networkError.getErrorMessage());
                   return;
                }
                onAdLoadFailed(networkError);
            }
        };



        // Created last, after the callback exists, so a non-null controller means setup got
        // through every early-exit check.
        mAdViewController = new AdViewController(context,this, mControllerCallBackCallbackListener, mMedia, mPage, mSection);

    }
    
    /**
     * Loads the slideup animation resource and runs it on the parent, which must be a
     * MoleculeScrollView or the cast throws ClassCastException.
     */
    public void animateUpSlide() {
        Animation upslide = AnimationUtils.loadAnimation(this.getContext(), R.anim.slideup);
        ((MoleculeScrollView)this.getParent()).startAnimation(upslide);
    }

    private void registerScreenStateBroadcastReceiver() {
        mScreenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Events are ignored while mScreenVisibility reports the window as hidden. While
                // it is visible, unlocking resumes refresh and screen-off pauses it.
                if (!ViewUtils.isScreenVisible(mScreenVisibility) || intent == null) {
                    return;
                }

                final String action = intent.getAction();

                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    setAdVisibility(VISIBLE);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    setAdVisibility(GONE);
                }
            }
        };

        // Register if screen is turning off or being unlocked (meaning: turning on).
        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);

        // Registered against the view's context; unregistering must use that same context to find
        // the receiver.
        getContext().registerReceiver(mScreenStateReceiver, screenStateFilter);
    }

    /**
     * Any exception from unregistering, such as when the receiver was never registered, is logged
     * and swallowed.
     */
    private void unregisterScreenStateBroadcastReceiver() {
        try {
            getContext().unregisterReceiver(mScreenStateReceiver);
        } catch (Exception e) {
            MoleLog.d("Failed to unregister screen state broadcast receiver (never registered).");
        }
    }

    @Override
    protected void onWindowVisibilityChanged(final int visibility) {
        // Acts only on a change as judged by ViewUtils, so a repeated identical visibility does
        // not pause or resume refresh again.
        if (ViewUtils.hasScreenVisibilityChanged(mScreenVisibility, visibility)) {
            mScreenVisibility = visibility;
            setAdVisibility(visibility);
        }
    }

    /**
     * A visible state resumes the controller's refresh and any other state pauses it; nothing
     * happens once the controller is gone.
     */
    private void setAdVisibility(final int visibility) {
        if (mAdViewController == null) {
            return;
        }

        if (ViewUtils.isScreenVisible(visibility)) {
            mAdViewController.resumeRefresh();
        } else {
            mAdViewController.pauseRefresh();
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        // Only delegates to FrameLayout; refresh follows window visibility through
        // onWindowVisibilityChanged, not this call.
        super.setVisibility(visibility);
    }


    /**
     * Page events from the web view need no handling in this view.
     */
    @Override
    public void onPageFinished(View view) {
    }

    @Override
    public void onPageRedirect(View view, String url) {
    }


    // **************** API ***********************
    public AdFormat getAdFormat() {
        // Fixed to BANNER, so AdViewFactory builds an HtmlBannerWebView for this class.
        return AdFormat.BANNER;
    }

    /**
     * Hides the MoleculeScrollView parent until the success callback shows it again; with a null
     * controller nothing happens at all.
     */
    public void loadAd() {
        if (mAdViewController != null) {
            if(isUpAnimation) {
                ((MoleculeScrollView)this.getParent()).setVisibility(View.INVISIBLE);
            }
            mAdViewController.loadAd();
        }
    }

    /**
     * Installs the HTML listener before loading. It stays installed until loadAdHtml is called
     * again, so later loadAd calls also skip rendering.
     */
    public void loadAdHtml(OnReceiveHtmlListener listener) {
        if (mAdViewController != null) {
            this.onReceiveHtmlListener = listener;
            mAdViewController.loadAd();
        }
    }

    /**
     * Removes the child views, releases the controller and drops it, so later API calls do
     * nothing; a second call skips the release because of the null check.
     */
    public void destroy() {
        removeAllViews();
        if (mAdViewController != null) {
            mAdViewController.relese();
            mAdViewController = null;
        }
    }

    /**
     * Forwarded to the controller; it has no effect after destroy.
     */
    public void pause() {
        if (mAdViewController != null) {
            mAdViewController.pause();
        }
    }

    public void resume() {
        if (mAdViewController != null) {
            mAdViewController.resume();
        }
    }

    /**
     * Only the controller receives the new identifiers; the web view and the today-show preference
     * keep using the constructor values.
     */
    public void setAdUnitId(final String media, final String page, final String section) {
        if (mAdViewController != null) {
            mAdViewController.setAdUnitId(media, page, section);
        }
    }

    public void setFullWebview(boolean isFullWebview) {
        if (mAdViewController != null) {
            mAdViewController.setFullWebview(isFullWebview);
        }
    }

    /**
     * Sets the Location to be passed to the ad controller.
     *
     * @param location the Location containing the user's current location.
     */
    public void setLocation(final Location location) {
        // Like the other setters below, this forwards only while the controller exists, so values
        // set after destroy are dropped.
        if (mAdViewController != null) {
            mAdViewController.setLocation(location);
        }
    }

    public void setExternal(final String external) {
        if (mAdViewController != null) {
            mAdViewController.setExternal(external);
        }
    }

    public void setStoreurl(final String storeUrl) {
        if (mAdViewController != null) {
            mAdViewController.setStoreurl(storeUrl);
        }
    }

    public void setEmail(final String email) {
        if (mAdViewController != null) {
            mAdViewController.setEmail(email);
        }
    }

    public void setAccount(final String account) {
        if (mAdViewController != null) {
            mAdViewController.setAccount(account);
        }
    }

    public void setUserAgeLevel(final String userAgeLevel) {
        if (mAdViewController != null) {
            mAdViewController.setUserAgeLevel(userAgeLevel);
        }
    }

    public void addKeyword(final String key, final String value) {
        if (mAdViewController != null) {
            mAdViewController.addKeyword(key, value);
        }
    }

    public void setKeyword(final String keyword) {
        if (mAdViewController != null) {
            mAdViewController.setKeyword(keyword);
        }
    }

    public void setGender(final String gender) {
        if (mAdViewController != null) {
            mAdViewController.setGender(gender);
        }
    }

    public void setYob(final String yob) {
        if (mAdViewController != null) {
            mAdViewController.setYob(yob);
        }
    }

    public void setAge(final String age) {
        if (mAdViewController != null) {
            mAdViewController.setAge(age);
        }
    }

  public void setTestMode(final boolean testMode) {
        if (mAdViewController != null) {
            mAdViewController.setTestMode(testMode);
        }
    }

    public void setCoppa(final boolean coppa) {
        if (mAdViewController != null) {
            mAdViewController.setCoppa(coppa);
        }
    }


    /**
     * Internal methods
     */

    protected void loadInternalAdView(AdData adData) {
        // Without a live controller the response is dropped, so a load finishing after destroy
        // renders nothing.
        if (mAdViewController == null) {
            return;
        }

        HtmlBannerWebView htmlBannerWebView;
        // The first load creates the web view through AdViewFactory and initializes it with this
        // view as its listener. Later loads reuse it and only swap its AdData.
        if (mBannerWebView == null) {
            htmlBannerWebView = (HtmlBannerWebView) AdViewFactory.getAdView(this.getContext(), adData, getAdFormat());
            // The factory returns an HtmlBannerWebView for BANNER; on null, rendering stops and
            // isDataChanged stays true.
            if (htmlBannerWebView == null) {
                return;
            }
            htmlBannerWebView.initialize(this, mMedia, mPage, mSection);

        } else {
            htmlBannerWebView = mBannerWebView;
            htmlBannerWebView.setAdData(adData);
        }

        // A transparent background lets the host container's color show around the creative.
        htmlBannerWebView.setBackgroundColor(Color.TRANSPARENT);
        htmlBannerWebView.loadHtmlResponse(adData.mHtml);

        // The web view is registered with the controller once, on the first load that creates it.
        if (mBannerWebView == null) {
            mBannerWebView = htmlBannerWebView;

            if (mAdViewController != null) {
                mAdViewController.setAdContentView(mBannerWebView);
            }
        }

        isDataChanged = false;

        // Sizing depends on where this view sits. Floating and scroll parents have this view
        // resized; modal grandparents have their container sized and their buttons wired. Widths
        // and heights are parsed as integers and converted to pixels by TGInternalUtils, so a
        // non-numeric value throws NumberFormatException.
        ViewParent parent = this.getParent();
        if (parent instanceof MoleculeFloatingView) {
            MoleculeFloatingView tempView = (MoleculeFloatingView)parent;
            // This view's layout params must be LinearLayout.LayoutParams, or the cast throws.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
            layoutParams.width = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mWidth), getContext());
            layoutParams.height = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mHeight), getContext());
            // The floating parent is shown only after an ad has rendered into it.
            tempView.setVisibility(VISIBLE);
        } else if (parent instanceof MoleculeScrollView){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
            layoutParams.width = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mWidth), getContext());
            layoutParams.height = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mHeight), getContext());
        } else {
            // Any other parent must be non-null and is checked one level up for a modal view; if
            // neither modal type matches, nothing is resized.
            ViewParent grandParent = parent.getParent();
            if (grandParent instanceof MoleculeModalView) {
                final MoleculeModalView tempView = (MoleculeModalView)grandParent;
                // The modal layout must keep its LinearLayout container at child 0 and its
                // BottomButtonLayout as the container's last child (after the optional close button).
                LinearLayout container = (LinearLayout)tempView.getChildAt(0);
                BottomButtonLayout buttonlayout = (BottomButtonLayout)(container).getChildAt(container.getChildCount() - 1);
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
                // In a modal, the width goes to the container while the height goes to this view,
                // so the buttons span the ad's width.
                containerParams.width = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mWidth), getContext());
                layoutParams.height = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mHeight), getContext());
                // mBgColor must be a format that Color.parseColor accepts, or an
                // IllegalArgumentException is thrown.
                tempView.setBackgroundColor(Color.parseColor(adData.mBgColor));
                if (adData.mTemplateButton1 != null) {
                    buttonlayout.setLeftButtonText(adData.mTemplateButton1.mText);
                    buttonlayout.setLeftButtonBackgroundColor(adData.mTemplateButton1.mBackgroundColor);
                    // Type "1" records today-show for this ad unit, and type "3" opens mClickUrl
                    // in a new task. In every case the listener gets onClosed with the parsed
                    // type, then the modal is detached from its parent and this view is destroyed.
                    buttonlayout.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("1".equals(adData.mTemplateButton1.mType)) {
                                TGSharedPreferencesHelper.getInstance().setTodayShow(AdView.this.getContext(), AdView.this.mMedia, AdView.this.mPage, AdView.this.mSection);
                            } else if ("3".equals(adData.mTemplateButton1.mType)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.mClickUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // A missing handler for the URL is only logged, and closing still
                                // goes ahead.
                                try {
                                    AdView.this.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    MoleLog.d("no handler for " + adData.mClickUrl);
                                }
                            }
                            if (AdView.this.mAdListener != null) {
                                // mType must be numeric here; a value like "1" gives onClosed(1).
                                AdView.this.mAdListener.onClosed(Integer.parseInt(adData.mTemplateButton1.mType));
                            }
                            ((ViewGroup)tempView.getParent()).removeView(tempView);
                            destroy();
                        }
                    });
                }
                // The right button is shown only when a second button is present; otherwise it is
                // hidden.
                if (adData.mTemplateButton2 != null) {
                    buttonlayout.setRightVisible(true);
                    buttonlayout.setRightButtonText(adData.mTemplateButton2.mText);
                    buttonlayout.setRightButtonBackgroundColor(adData.mTemplateButton2.mBackgroundColor);
                    buttonlayout.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("1".equals(adData.mTemplateButton2.mType)) {
                                TGSharedPreferencesHelper.getInstance().setTodayShow(AdView.this.getContext(), AdView.this.mMedia, AdView.this.mPage, AdView.this.mSection);
                            } else if ("3".equals(adData.mTemplateButton2.mType)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.mClickUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    AdView.this.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    MoleLog.d("no handler for " + adData.mClickUrl);
                                }
                            }
                            if (AdView.this.mAdListener != null) {
                                AdView.this.mAdListener.onClosed(Integer.parseInt(adData.mTemplateButton2.mType));
                            }
                            ((ViewGroup)tempView.getParent()).removeView(tempView);
                            destroy();
                        }
                    });
                } else {
                    buttonlayout.setRightVisible(false);
                }
                tempView.setVisibility(VISIBLE);
            } else if (grandParent instanceof MoleculeModalBottomView) {
                // Same layout rules as the centered modal: the container sits at child 0 and the
                // button layout is its last child.
                final MoleculeModalBottomView tempView = (MoleculeModalBottomView)grandParent;
                LinearLayout container = (LinearLayout)tempView.getChildAt(0);
                BottomButtonLayout buttonlayout = (BottomButtonLayout)(container).getChildAt(container.getChildCount() - 1);
                RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)container.getLayoutParams();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
                containerParams.width = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mWidth), getContext());
                layoutParams.height = TGInternalUtils.asIntPixels(Integer.parseInt(adData.mHeight), getContext());
                tempView.setBackgroundColor(Color.parseColor(adData.mBgColor));

                // Same close behavior as the left button of the centered modal.
                if (adData.mTemplateButton1 != null) {
                    buttonlayout.setLeftButtonText(adData.mTemplateButton1.mText);
                    buttonlayout.setLeftButtonBackgroundColor(adData.mTemplateButton1.mBackgroundColor);
                    buttonlayout.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("1".equals(adData.mTemplateButton1.mType)) {
                                TGSharedPreferencesHelper.getInstance().setTodayShow(AdView.this.getContext(), AdView.this.mMedia, AdView.this.mPage, AdView.this.mSection);
                            } else if ("3".equals(adData.mTemplateButton1.mType)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.mClickUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    AdView.this.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    MoleLog.d("no handler for " + adData.mClickUrl);
                                }
                            }
                            if (AdView.this.mAdListener != null) {
                                AdView.this.mAdListener.onClosed(Integer.parseInt(adData.mTemplateButton1.mType));
                            }
                            ((ViewGroup)tempView.getParent()).removeView(tempView);
                            destroy();
                        }
                    });
                }

                // Same close behavior as the right button of the centered modal.
                if (adData.mTemplateButton2 != null) {
                    buttonlayout.setRightVisible(true);
                    buttonlayout.setRightButtonText(adData.mTemplateButton2.mText);
                    buttonlayout.setRightButtonBackgroundColor(adData.mTemplateButton2.mBackgroundColor);
                    buttonlayout.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("1".equals(adData.mTemplateButton2.mType)) {
                                TGSharedPreferencesHelper.getInstance().setTodayShow(AdView.this.getContext(), AdView.this.mMedia, AdView.this.mPage, AdView.this.mSection);
                            } else if ("3".equals(adData.mTemplateButton2.mType)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adData.mClickUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    AdView.this.getContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    MoleLog.d("no handler for " + adData.mClickUrl);
                                }
                            }
                            if (AdView.this.mAdListener != null) {
                                AdView.this.mAdListener.onClosed(Integer.parseInt(adData.mTemplateButton2.mType));
                            }
                            ((ViewGroup)tempView.getParent()).removeView(tempView);
                            destroy();
                        }
                    });
                } else {
                    buttonlayout.setRightVisible(false);
                }
                // The bottom modal becomes visible only after sizing and button wiring are done.
                tempView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onClicked() {
        // The listener gets the modal view as a whole when one wraps this view, and the direct
        // parent otherwise, which may be null.
        if (mAdListener != null) {
            ViewParent parent = this.getParent();
            ViewParent grandParent = parent != null ? parent.getParent() : null;
            // When the grandparent is a modal view, the listener receives that modal view.
            // Otherwise it receives the direct parent.
            if (grandParent instanceof MoleculeModalView) {
                ViewGroup tempView = (ViewGroup)grandParent;
                mAdListener.onClicked(tempView);
            } else if (grandParent instanceof MoleculeModalBottomView) {
                ViewGroup tempView = (ViewGroup)grandParent;
                mAdListener.onClicked(tempView);
            } else {
                mAdListener.onClicked((View)parent);
            }
        }
    }

    /**
     * Reported only when an ad listener is set; it runs between onDownload and onShow.
     */
    protected void onAdLoadSuccess() {
        if (mAdListener != null) {
            mAdListener.onLoad();
        }
    }

    /**
     * Reached from the controller callback only when no HTML listener is installed.
     */
    protected void onAdLoadFailed(NetworkError networkError) {
        if (mAdListener != null) {
            mAdListener.onFailed(networkError);
        }
    }

    /**
     * Can be set at any time; events that arrive before it is set are not reported.
     */
    public void setAdListener(OnLoadAdListener listener) {
        mAdListener = listener;
    }

    /**
     * Forwards to the controller's autorefreshDisable; does nothing after destroy.
     */
    public void setAutoreflashDisable() {
        if (mAdViewController != null) {
            mAdViewController.autorefreshDisable();
        }
    }

    /**
     * Null until the first successful load that goes through rendering.
     */
    public AdData getAdData() {
        return mAdData;
    }

    /**
     * Set true when new data arrives and false once loadInternalAdView has loaded the HTML; it
     * stays true when rendering returns early.
     */
    private boolean isDataChanged;
}
