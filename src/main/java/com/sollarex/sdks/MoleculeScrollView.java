/*
 * Wraps a reflectively built AdView in a vertical LinearLayout and exposes its API as plain
 * methods. These cover loading, HTML loading, a slide animation, lifecycle, targeting fields, the
 * listener, and the auto-refresh and full-webview switches. With the first constructor the view
 * attaches itself to a given FrameLayout at the bottom centre; with the second it has no parent
 * and only sets its own layout params. Each forwarding method looks up a public method on the
 * stored Class by name and invokes it, doing nothing when the ad view was not built. setVisibility
 * is overridden so the ad view always receives the same visibility as this wrapper.
 */
package com.sollarex.sdks;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sollarex.sdks.common.OnLoadAdListener;
import com.sollarex.sdks.lib.ads.view.AdView;
import com.sollarex.sdks.lib.utils.TGInternalUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MoleculeScrollView extends LinearLayout {

    /**
     * Null when the second constructor is used, which is why the close button checks it before
     * removing.
     */
    private FrameLayout mParent;

    private Object mTGBidAdView;

    /**
     * mClass is assigned before the constructor lookup, so if that lookup fails mClass is non-null
     * while mTGBidAdView stays null. The combined null check in every method covers both cases.
     */
    private Class<?> mClass;

    /**
     * Parameters come as section then slot here, but slot then section in the second constructor.
     * Both pass init channel, slot, section with null attrs.
     */
    public MoleculeScrollView(Context context, FrameLayout parent, String channel, String section, String slot, boolean showClose) {
        super(context, null);
        mParent = parent;
        init(context, null, channel, slot, section, showClose);
    }

    /**
     * No parent is stored, so the caller places this view itself and the close button only
     * destroys the ad view.
     */
    public MoleculeScrollView(Context context, String channel, String slot, String section, boolean showClose) {
        super(context, null);
        init(context, null, channel, slot, section, showClose);
    }

    public void init(Context context, AttributeSet attrs, String channel, String slot, String section, boolean showClose) {

        LinearLayout.LayoutParams lp;
        // The close button is added before the ad view, so in this vertical layout it sits above
        // it, aligned right.
        if (showClose) {
            ImageButton closeBtn = new ImageButton(context);
            closeBtn.setBackgroundResource(R.drawable.close);
            closeBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mParent != null) {
                                mParent.removeView(MoleculeScrollView.this);
                            }
                            // destroy runs even when there is no parent to remove this view from.
                            destroy();
                        }
                    });
            lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            lp.bottomMargin = TGInternalUtils.asIntPixels(8, context);
            addView(closeBtn, lp);
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // FrameLayout params are set even without a parent, so a FrameLayout that later adds this
        // view without its own params gets the bottom-centre gravity.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        setLayoutParams(layoutParams);
        // without a parent the caller places this view itself
        if (mParent != null) {
            mParent.addView(this, layoutParams);
        }
        setOrientation(LinearLayout.VERTICAL);
        // the ad view is created and driven reflectively
        Class[] types = new Class[] {
                Context.class,
                AttributeSet.class,
                String.class,
                String.class,
                String.class,
                boolean.class
        };
        try {
            mClass = AdView.class;
            Constructor constructor = AdView.class.getConstructor(types);
            // The last argument is true here, whereas the other Molecule views pass false. attrs
            // is null from both constructors.
            mTGBidAdView = constructor.newInstance(context, attrs, channel, slot, section, true);
            // Because setVisibility is overridden below, re-applying the current visibility now
            // that mTGBidAdView exists pushes that state down to the ad view.
            setVisibility(getVisibility());
            addView((FrameLayout) mTGBidAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the ad unit on the existing ad view, using the same channel, slot, section order as
     * construction.
     */
    public void setAdUnitId(String channel, String slot, String section) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAdUnitId", String.class, String.class, String.class);
                method.invoke(mTGBidAdView, channel, slot, section);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void loadAd() {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("loadAd");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * OnReceiveHtmlListener comes from this package, so it needs no import. The listener is passed
     * through unchanged.
     */
    public void loadAdHtml(OnReceiveHtmlListener onReceiveHtmlListener) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("loadAdHtml", OnReceiveHtmlListener.class);
                method.invoke(mTGBidAdView, onReceiveHtmlListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void animateUpSlide() {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("animateUpSlide");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * The names differ on the two sides: onPause calls pause, onResume calls resume and onDestroy
     * calls destroy. Renaming either side breaks the string lookup, and the only sign is a printed
     * stack trace.
     */
    public void onPause() {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("pause");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void onResume() {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("resume");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void onDestroy() {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("destroy");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Only delegates to onDestroy; unlike the close button, it does not detach this view from
     * mParent.
     */
    public void destroy() {
        onDestroy();
    }

    /**
     * Boolean setters look up the method with primitive boolean.class, so only a primitive boolean
     * parameter on the ad view matches, not a Boolean one.
     */
    public void setTestMode(boolean isTestMode) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setTestMode", boolean.class);
                method.invoke(mTGBidAdView, isTestMode);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setCoppa(boolean coppa) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setCoppa", boolean.class);
                method.invoke(mTGBidAdView, coppa);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * The setters from here through setExternal each pass one String to the ad view method of the
     * same name; null values are handed through as they are.
     */
    public void setYob(String yob) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setYob", String.class);
                method.invoke(mTGBidAdView, yob);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setGender(String gender) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setGender", String.class);
                method.invoke(mTGBidAdView, gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setAge(String age) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAge", String.class);
                method.invoke(mTGBidAdView, age);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setEmail(String email) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setEmail", String.class);
                method.invoke(mTGBidAdView, email);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setAccount(String account) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAccount", String.class);
                method.invoke(mTGBidAdView, account);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setUserAgeLevel(String age) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setUserAgeLevel", String.class);
                method.invoke(mTGBidAdView, age);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setStoreurl(String storeUrl) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setStoreurl", String.class);
                method.invoke(mTGBidAdView, storeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Looked up by the exact class android.location.Location.
     */
    public void setLocation(Location location) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setLocation", Location.class);
                method.invoke(mTGBidAdView, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setKeyword(String keywords) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setKeyword", String.class);
                method.invoke(mTGBidAdView, keywords);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setExternal(String userid) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setExternal", String.class);
                method.invoke(mTGBidAdView, userid);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Takes a key and its value, unlike setKeyword, which takes a single string.
     */
    public void addKeyword(String key, String keyValue) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("addKeyword", String.class, String.class);
                method.invoke(mTGBidAdView, key, keyValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setAdListener(OnLoadAdListener adListener) {
        // The listener reaches the ad view only if construction succeeded; otherwise it is dropped
        // without notice.
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAdListener", OnLoadAdListener.class);
                method.invoke(mTGBidAdView, adListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first, then the same value is mirrored to the ad view. The null check covers
        // calls made before init has created the ad view.
        super.setVisibility(visibility);

        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setVisibility", int.class);
                method.invoke(mTGBidAdView, visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setAutoreflashDisable() {
        // Takes no arguments and is looked up under exactly this name.
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAutoreflashDisable");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setFullWebview(boolean isFull) {
        // Forwards the flag through the same primitive boolean lookup as setTestMode and setCoppa.
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setFullWebview", boolean.class);
                method.invoke(mTGBidAdView, isFull);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
