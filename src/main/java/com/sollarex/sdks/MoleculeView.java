/*
 * Wraps an AdView inside this FrameLayout and forwards configuration, loading and lifecycle calls
 * to it through reflection. init finds the AdView constructor by exact parameter types, builds the
 * instance, keeps both its Class and the object, and adds the object as the only child. Each
 * forwarding method then looks up the public method of the same name on that Class and invokes it
 * on the stored instance. Until init has built the AdView, the instance is null, so each
 * forwarding call does nothing. Exceptions are printed and swallowed, so callers never see a
 * failure.
 */
package com.sollarex.sdks;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sollarex.sdks.common.OnLoadAdListener;
import com.sollarex.sdks.lib.ads.view.AdView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MoleculeView extends FrameLayout {
    /**
     * Set only in init. The null checks in the forwarding methods rely on it and on mTGBidAdView.
     */
    private Class<?> mClass = null;
    /**
     * The AdView built in init and added as this layout's child. Every reflective invoke targets
     * it.
     */
    private Object mTGBidAdView;

    /**
     * Used by layout inflation. It does not call init, so nothing is forwarded until init is
     * called explicitly.
     */
    public MoleculeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoleculeView(Context context, AttributeSet attrs, String channel, String slot, String section) {
        super(context, attrs);
        init(context, attrs, channel, slot, section);
    }

    /**
     * Passes a null AttributeSet through to the AdView constructor.
     */
    public MoleculeView(Context context, String channel, String slot, String section) {
        this(context, null, channel, slot, section);
    }

    public void init(Context context, AttributeSet attrs, String channel, String slot, String section) {
        // Boolean.TYPE is primitive boolean. getConstructor matches only a constructor whose last
        // parameter is declared boolean, not Boolean.
        Class<?>[] types = new Class<?>[]{Context.class, AttributeSet.class, String.class, String.class, String.class, Boolean.TYPE};
        try {
            mClass = AdView.class;
            Constructor<?> construct;
            construct = mClass.getConstructor(types);
            // The strings go in as channel, section, slot. So the AdView's fourth parameter
            // receives section and its fifth receives slot, with false last.
            mTGBidAdView = construct.newInstance(new Object[]{context, attrs, channel, section, slot, false});
            // Re-applies the current visibility now that both fields are set, so the overridden
            // setVisibility pushes it down to the new AdView.
            setVisibility(getVisibility());
            addView((FrameLayout) (mTGBidAdView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each forwarding call repeats the getMethod lookup before invoking; nothing is cached between
     * calls.
     */
    public void setAdUnitId(String key, String slot, String section) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setAdUnitId = mClass.getMethod("setAdUnitId", String.class, String.class, String.class);
                setAdUnitId.invoke(mTGBidAdView, key, slot, section);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result reaches the caller only through the listener. If init never succeeded or the
     * invoke throws, this method never calls the listener.
     */
    public void loadAdHtml(OnReceiveHtmlListener listener) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method loadAdHtml = mClass.getMethod("loadAdHtml", OnReceiveHtmlListener.class);
                loadAdHtml.invoke(mTGBidAdView, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadAd() {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method loadAd = mClass.getMethod("loadAd");
                loadAd.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A View gets no Activity lifecycle callbacks, so the host must call onPause and onResume
     * itself. They forward to the AdView's pause and resume.
     */
    public void onPause() {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method pause = mClass.getMethod("pause");
                pause.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method resume = mClass.getMethod("resume");
                resume.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to the AdView's destroy only. The child stays attached and both fields stay set, so
     * later calls are still forwarded.
     */
    public void onDestroy() {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method destroy = mClass.getMethod("destroy");
                destroy.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same effect as onDestroy.
     */
    public void destroy() {
        onDestroy();
    }

    public void setTestMode(boolean testmode) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setTestMode = mClass.getMethod("setTestMode", Boolean.TYPE);
                setTestMode.invoke(mTGBidAdView, testmode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the COPPA (Children's Online Privacy Protection Act) flag on the underlying ad view.
     */
    public void setCoppa(boolean isCoppa) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setCoppa = mClass.getMethod("setCoppa", Boolean.TYPE);
                setCoppa.invoke(mTGBidAdView, isCoppa);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This setter and the ones down to setExternal pass their argument through as given, null
     * included.
     */
    public void setYob(String yob) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setYob = mClass.getMethod("setYob", String.class);
                setYob.invoke(mTGBidAdView, yob);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setGender(String gender) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setGender = mClass.getMethod("setGender", String.class);
                setGender.invoke(mTGBidAdView, gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAge(String age) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setAge = mClass.getMethod("setAge", String.class);
                setAge.invoke(mTGBidAdView, age);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEmail(String email) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setEmail = mClass.getMethod("setEmail", String.class);
                setEmail.invoke(mTGBidAdView, email);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAccount(String account) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setAccount = mClass.getMethod("setAccount", String.class);
                setAccount.invoke(mTGBidAdView, account);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserAgeLevel(String userAgeLevel) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setUserAgeLevel = mClass.getMethod("setUserAgeLevel", String.class);
                setUserAgeLevel.invoke(mTGBidAdView, userAgeLevel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setStoreurl(String storeUrl) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setStoreurl = mClass.getMethod("setStoreurl", String.class);
                setStoreurl.invoke(mTGBidAdView, storeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocation(Location location) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setLocation = mClass.getMethod("setLocation", Location.class);
                setLocation.invoke(mTGBidAdView, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setKeyword(String keyword) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setKeyword = mClass.getMethod("setKeyword", String.class);
                setKeyword.invoke(mTGBidAdView, keyword);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setExternal(String external) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setExternal = mClass.getMethod("setExternal", String.class);
                setExternal.invoke(mTGBidAdView, external);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addKeyword(String key, String value) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method addKeyword = mClass.getMethod("addKeyword", String.class, String.class);
                addKeyword.invoke(mTGBidAdView, key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAdListener(OnLoadAdListener listener) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setAdListener = mClass.getMethod("setAdListener", OnLoadAdListener.class);
                setAdListener.invoke(mTGBidAdView, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first, so this container's own visibility changes even before init or when
        // forwarding fails.
        super.setVisibility(visibility);
        if (mClass != null && mTGBidAdView != null) {
            try {
                // getMethod also finds inherited public methods, so this resolves to
                // View.setVisibility when AdView is a View subclass.
                Method setVisibility = mClass.getMethod("setVisibility", int.class);
                setVisibility.invoke(mTGBidAdView, visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAutoreflashDisable() {
        if (mClass != null && mTGBidAdView != null) {
            try {
                Method setAutoreflashDisable = mClass.getMethod("setAutoreflashDisable");
                setAutoreflashDisable.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setFullWebview(boolean full) {
        if (mClass != null && mTGBidAdView != null) {
            try {
                // boolean.class is the same primitive type as the Boolean.TYPE used in
                // setTestMode.
                Method setFullWebview = mClass.getMethod("setFullWebview", boolean.class);
                setFullWebview.invoke(mTGBidAdView, full);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
