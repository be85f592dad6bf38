/*
 * Covers the parent FrameLayout with a half-transparent, touch-absorbing overlay and anchors a
 * bottom panel in it. The panel holds an optional close button, a reflectively built AdView and a
 * BottomButtonLayout. The constructor keeps channel, slot and section because loadAd uses them to
 * read a stored per-day value and skips the request when that value matches TimeUtils.today(). The
 * close button and both bottom buttons follow the same path: remove the overlay from the parent,
 * then release the ad view through destroy and onDestroy. The overlay ends init as GONE, and
 * nothing in this class makes it visible again.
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
import android.widget.RelativeLayout;

import com.sollarex.sdks.common.OnLoadAdListener;
import com.sollarex.sdks.lib.ads.view.AdView;
import com.sollarex.sdks.lib.ads.view.BottomButtonLayout;
import com.sollarex.sdks.lib.common.TGSharedPreferencesHelper;
import com.sollarex.sdks.lib.utils.TGInternalUtils;
import com.sollarex.sdks.lib.utils.TimeUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class MoleculeModalBottomView extends RelativeLayout {

    private FrameLayout mParent;
    private boolean mShowClose;
    private int mBottomMargin;

    private Object mTGBidAdView;
    private Class<?> mClass;
    private String mChannel;
    private String mSlot;
    private String mSection;

    /**
     * Section arrives before slot here, while init and the AdView constructor take channel, slot,
     * section.
     */
    public MoleculeModalBottomView(Context context, FrameLayout parent, String channel, String section, String slot, boolean showClose, int bottomMargin) {
        super(context, null);
        mParent = parent;
        mShowClose = showClose;
        mBottomMargin = bottomMargin;
        mChannel = channel;
        mSlot = slot;
        mSection = section;

        init(context, channel, slot, section);
    }

    public void init(Context context, String channel, String slot, String section) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        mParent.addView(this, layoutParams);
        // #80000000 is black at about half opacity. Being clickable and focusable lets the overlay
        // take touches so they do not reach the views beneath it.
        setBackgroundColor(Color.parseColor("#80000000"));
        setClickable(true);
        setFocusable(true);


        LinearLayout adLayout = new LinearLayout(context);
        adLayout.setOrientation(LinearLayout.VERTICAL);
        // Full-width panel pinned to the bottom of the overlay and centred horizontally. Its
        // bottom margin is the caller's bottomMargin run through TGInternalUtils.asIntPixels, so
        // 20 becomes asIntPixels(20).
        RelativeLayout.LayoutParams adLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adLayoutParams.bottomMargin = TGInternalUtils.asIntPixels(mBottomMargin, getContext());

        LinearLayout.LayoutParams lp;
        if (mShowClose) {
            ImageButton closeBtn = new ImageButton(context);
            closeBtn.setBackgroundResource(R.drawable.close);
            closeBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removal comes first, then the ad view is released. The same two
                            // steps follow from both bottom buttons.
                            mParent.removeView(MoleculeModalBottomView.this);
                            destroy();
                        }
                    });
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            lp.bottomMargin = TGInternalUtils.asIntPixels(8, context);
            adLayout.addView(closeBtn, lp);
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
            LinearLayout.LayoutParams adViewLP = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0);
            mClass = AdView.class;
            // If the constructor lookup or call throws, the panel gets no ad view but still
            // receives the bottom buttons. Every reflective method then becomes a no-op because
            // mTGBidAdView stays null.
            Constructor constructor = AdView.class.getConstructor(types);
            mTGBidAdView = constructor.newInstance(context, null, channel, slot, section, false);
            setVisibility(getVisibility());
            adLayout.addView((FrameLayout) mTGBidAdView, adViewLP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // BottomButtonLayout receives two listeners. Both do the same thing here, so either button
        // dismisses the overlay and releases the ad.
        BottomButtonLayout bottomButtonLayout = new BottomButtonLayout(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.removeView(MoleculeModalBottomView.this);
                destroy();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.removeView(MoleculeModalBottomView.this);
                destroy();
            }
        });
        adLayout.addView(bottomButtonLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, TGInternalUtils.asIntPixels(50, context)));

        // GONE is applied unconditionally after all children are built, whether or not the ad view
        // was created.
        setVisibility(GONE);
        addView(adLayout, adLayoutParams);
    }

    public void loadAd() {
        // Compares the stored value for this channel, slot and section with TimeUtils.today()
        // using equals, and requests nothing when they match. Nothing in this class writes that
        // stored value.
        if (TGSharedPreferencesHelper.getInstance().getTodayShow(getContext(), mChannel, mSlot, mSection).equals(TimeUtils.today())) {
            return;
        }

        if (mClass != null && mTGBidAdView != null)
            try {
                // getMethod finds only public methods. A missing method or an exception thrown by
                // the ad view's loadAd is printed and swallowed.
                Method method = mClass.getMethod("loadAd");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setAdListener(OnLoadAdListener adListener) {
        // Does nothing if the ad view was not built, so a listener set on such an instance is
        // silently dropped.
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAdListener", OnLoadAdListener.class);
                method.invoke(mTGBidAdView, adListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void onDestroy() {
        // Invokes the ad view's public destroy method. It does not remove this overlay from the
        // parent, unlike the click handlers above.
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
