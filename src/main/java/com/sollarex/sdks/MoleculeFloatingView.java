/*
 * Places a wrap-sized vertical strip at a fixed x/y offset inside a caller-supplied FrameLayout
 * and hosts an AdView in it. The constructor stores the position and close flag, then init
 * attaches this view to the parent, optionally stacks a close button above the ad, and builds the
 * AdView by reflection, keeping both the instance and its Class. loadAd, setAdListener and
 * onDestroy look up public methods by name on that Class and invoke them. Each does nothing if the
 * ad view was not built, and any reflective error is printed and swallowed.
 */
package com.sollarex.sdks;

import android.content.Context;
import android.graphics.Color;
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

public class MoleculeFloatingView extends LinearLayout {

    private FrameLayout mParent;
    private boolean mShowClose;
    private int mX;
    private int mY;

    /**
     * Held as Object and driven only through mClass. It stays null if the reflective construction
     * in init throws, which turns every forwarding method below into a no-op.
     */
    private Object mTGBidAdView;
    private Class<?> mClass;

    /**
     * The constructor receives section before slot, but hands init channel, slot, section, which
     * is also the order the AdView constructor gets.
     */
    public MoleculeFloatingView(Context context, FrameLayout parent, String channel, String section, String slot, int x, int y, boolean showClose) {
        super(context, null);
        mParent = parent;
        mShowClose = showClose;
        mX = x;
        mY = y;
        init(context, channel, slot, section);
    }

    public void init(Context context, String channel, String slot, String section) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Both margins go through TGInternalUtils.asIntPixels. For the top margin, y = 100 with
        // the close button becomes asIntPixels(62), and without it asIntPixels(100).
        layoutParams.leftMargin = TGInternalUtils.asIntPixels(mX, context);
        // shift up so the close button sits above the requested position
        layoutParams.topMargin = TGInternalUtils.asIntPixels(mY - (mShowClose ? 38 : 0), context);
        setLayoutParams(layoutParams);
        // The view is attached here, before any children exist, so it stays in the parent even if
        // the ad view later fails to build.
        mParent.addView(this, layoutParams);
        setBackgroundColor(Color.parseColor("#00000000"));
        setOrientation(VERTICAL);

        if (mShowClose) {
            ImageButton closeBtn = new ImageButton(context);
            closeBtn.setBackgroundResource(R.drawable.close);
            closeBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only detaches this view from the parent; this listener does not call
                            // destroy on the ad view.
                            mParent.removeView(MoleculeFloatingView.this);
                        }
                    });
            LinearLayout.LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Right gravity in a vertical LinearLayout pushes the button to the right edge, and
            // the 8 bottom margin separates it from the ad below.
            lp.gravity = Gravity.RIGHT;
            lp.bottomMargin = TGInternalUtils.asIntPixels(8, context);
            this.addView(closeBtn, lp);
        }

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
            LinearLayout.LayoutParams adViewLP = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mClass = AdView.class;
            // getConstructor finds only a public constructor that exactly matches types. A
            // mismatch throws and is caught below, leaving mClass set while mTGBidAdView stays
            // null.
            Constructor constructor = AdView.class.getConstructor(types);
            mTGBidAdView = constructor.newInstance(context, null, channel, slot, section, false);
            // GONE is reached only after construction succeeds, so a failed build leaves the strip
            // visible with just its close button.
            setVisibility(GONE);
            addView((FrameLayout) mTGBidAdView, adViewLP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadAd() {
        if (mClass != null && mTGBidAdView != null)
            try {
                // getMethod resolves public methods, including inherited ones. A missing method
                // and an exception thrown inside loadAd, which invoke wraps, both end in the
                // catch.
                Method method = mClass.getMethod("loadAd");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public void setAdListener(OnLoadAdListener adListener) {
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAdListener", OnLoadAdListener.class);
                method.invoke(mTGBidAdView, adListener);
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

    public void destroy() {
        onDestroy();
    }
}
