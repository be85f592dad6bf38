/*
 * Wraps an Interstitial ad object so that every member is reached by reflection. The constructor
 * builds the instance through a looked-up public constructor. Each public method then finds a
 * target method by name and parameter types and invokes it on that instance. The bridge in this
 * package sets a listener, calls load, and then checks isReady before show, with lifecycle calls
 * passed through as they arrive. Any reflective failure is printed and swallowed, so calls become
 * no-ops and boolean queries return false.
 */
package com.sollarex.sdks;

import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;

import com.sollarex.sdks.common.OnInterstitialAdListener;
import com.sollarex.sdks.lib.ads.view.Interstitial;
import com.sollarex.sdks.lib.common.TGSharedPreferencesHelper;
import com.sollarex.sdks.lib.utils.TimeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MoleInterstitial {
    private Context mContext;
    /**
     * Channel, slot and section are kept only so load() can query the per-placement daily value;
     * setAdUnitId does not change them.
     */
    private String mChannel;
    private String mSlot;
    private String mSection;
    /**
     * Interstitial instance built in the constructor; it stays null if the reflective construction
     * throws, which turns every forwarding method into a no-op.
     */
    private Object mTGBidInterstitial;
    /**
     * Class searched for methods by name. It is assigned before the constructor lookup, so it is
     * non-null even when construction fails; the null check on the instance is what actually
     * guards the calls.
     */
    private Class<?> mClass;

    /**
     * Looks up the public six-argument Interstitial constructor and invokes it. getConstructor
     * matches declared parameter types exactly, so a change to that signature makes the lookup
     * throw NoSuchMethodException, which is printed and leaves the wrapper inert.
     */
    public MoleInterstitial(Context context, String channel, String section, String slot, boolean autoLoadAd, boolean canSure) {
        mContext = context;
        mChannel = channel;
        mSlot = slot;
        mSection = section;
        // Primitive boolean.class, not Boolean.class, is needed for the last two entries because
        // the lookup matches the declared primitive parameters.
        Class<?>[] paramTypes = new Class[6];
        paramTypes[0] = Context.class;
        paramTypes[1] = String.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        paramTypes[4] = boolean.class;
        paramTypes[5] = boolean.class;

        try {
            mClass = Interstitial.class;
            Constructor<?> constructor = Interstitial.class.getConstructor(paramTypes);
            mTGBidInterstitial = constructor.newInstance(context, channel, slot, section, autoLoadAd, canSure);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with autoLoadAd false; the bridge uses this form and then calls load() itself.
     */
    public MoleInterstitial(Context context, String channel, String section, String slot, boolean canSure) {
        this(context, channel, section, slot, false, canSure);
    }

    /**
     * Each lifecycle hook maps to a differently named target method: onPause to pause, onResume to
     * resume, onDestroy to destroy.
     */
    public void onPause() {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("pause");
                method.invoke(mTGBidInterstitial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("resume");
                method.invoke(mTGBidInterstitial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("destroy");
                method.invoke(mTGBidInterstitial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alias for onDestroy, so the target's destroy runs once per call of either method.
     */
    public void destroy() {
        onDestroy();
    }

    /**
     * Asks the preferences helper for the day recorded for this channel, slot and section and
     * compares it with TimeUtils.today(); loadAd is invoked only when they differ. For example, if
     * the stored value equals today's value, the call returns without requesting an ad.
     */
    public void load() {
        // This lookup sits outside the try block, so an exception from the helper propagates to
        // the caller instead of being printed.
        String todayShow = TGSharedPreferencesHelper.getInstance().getTodayShow(mContext, mChannel, mSlot, mSection);
        if (!todayShow.equals(TimeUtils.today())) {
            if (mClass != null && mTGBidInterstitial != null) {
                try {
                    Method method = mClass.getMethod("loadAd");
                    method.invoke(mTGBidInterstitial);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards to the target's loadView without the daily check that load() applies.
     */
    public void loadView() {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("loadView");
                method.invoke(mTGBidInterstitial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void show() {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("show");
                method.invoke(mTGBidInterstitial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the show overload that takes a primitive int and returns its result. It returns
     * false when the instance is missing, the method is absent, or the target throws.
     */
    public boolean show(int show) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("show", int.class);
                // The Object result is unboxed to boolean; a null result throws
                // NullPointerException inside the try, which also ends in false.
                return (boolean) method.invoke(mTGBidInterstitial, show);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The String setters below share one pattern: each finds a one-String method of the same name
     * and passes the value through unchanged. This wrapper does no validation, so null or empty
     * values reach the target as given.
     */
    public void setYob(String yob) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setYob", String.class);
                method.invoke(mTGBidInterstitial, yob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setGender(String gender) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setGender", String.class);
                method.invoke(mTGBidInterstitial, gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAge(String age) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setAge", String.class);
                method.invoke(mTGBidInterstitial, age);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEmail(String email) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setEmail", String.class);
                method.invoke(mTGBidInterstitial, email);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserAgeLevel(String userAgeLevel) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setUserAgeLevel", String.class);
                method.invoke(mTGBidInterstitial, userAgeLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setStoreurl(String storeurl) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setStoreurl", String.class);
                method.invoke(mTGBidInterstitial, storeurl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setKeyword(String keyword) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setKeyword", String.class);
                method.invoke(mTGBidInterstitial, keyword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setExternal(String external) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setExternal", String.class);
                method.invoke(mTGBidInterstitial, external);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAccount(String account) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setAccount", String.class);
                method.invoke(mTGBidInterstitial, account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Two-String lookup, with the key and then the value passed in that order.
     */
    public void addKeyword(String key, String value) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("addKeyword", String.class, String.class);
                method.invoke(mTGBidInterstitial, key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Resolves setLocation against android.location.Location exactly, so only a target declared
     * with that parameter type matches.
     */
    public void setLocation(Location location) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setLocation", Location.class);
                method.invoke(mTGBidInterstitial, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The boolean setters look up methods with a primitive boolean parameter; the argument is
     * boxed for invoke and unboxed again by reflection.
     */
    public void setTestMode(boolean is) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setTestMode", boolean.class);
                method.invoke(mTGBidInterstitial, is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCoppa(boolean is) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setCoppa", boolean.class);
                method.invoke(mTGBidInterstitial, is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is handed to the target as is; callbacks come from the target, not from this
     * wrapper.
     */
    public void setInterstitialAdListener(OnInterstitialAdListener adListener) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setInterstitialAdListener", OnInterstitialAdListener.class);
                method.invoke(mTGBidInterstitial, adListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setAdBindLayout(ViewGroup view) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setAdBindLayout", ViewGroup.class);
                method.invoke(mTGBidInterstitial, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zero-argument isReady with the same false fallback as show(int), so false means either not
     * ready or the call failed, and the two cannot be told apart here.
     */
    public boolean isReady() {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("isReady");
                return (boolean) method.invoke(mTGBidInterstitial);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Overload that forwards its int argument unchanged to isReady(int), with the same false
     * fallback.
     */
    public boolean isReady(int presentationStyle) {
        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("isReady", int.class);
                return (boolean) method.invoke(mTGBidInterstitial, presentationStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Forwards channel, section and slot to the target in that order; the fields used by load()'s
     * daily check keep their constructor values.
     */
    public void setAdUnitId(String channel, String section, String slot) {

        if (mClass != null && mTGBidInterstitial != null) {
            try {
                Method method = mClass.getMethod("setAdUnitId", String.class, String.class, String.class);
                method.invoke(mTGBidInterstitial, channel, section, slot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
