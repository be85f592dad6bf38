/*
 * Covers the parent FrameLayout with a half-transparent, touch-absorbing overlay and centres a
 * fixed-width card in it. The card holds an optional close button, a reflectively built AdView and
 * a BottomButtonLayout. Channel, slot and section are kept so loadAd can read a stored per-day
 * value and skip the request when it equals TimeUtils.today(). Every dismissal path removes the
 * overlay from the parent and then destroys the ad view. The overlay is left GONE at the end of
 * init, and this class never shows it.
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

public class MoleculeModalView extends RelativeLayout {

    private FrameLayout mParent;
    private boolean mShowClose;

    private Object mTGBidAdView;
    private Class<?> mClass;
    private String mChannel;
    private String mSlot;
    private String mSection;

    /**
     * Parameters come as section then slot, but init and the AdView constructor receive channel,
     * slot, section.
     */
    public MoleculeModalView(Context context, FrameLayout parent, String channel, String section, String slot, boolean showClose) {
        super(context, null);
        mParent = parent;
        mShowClose = showClose;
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
        // #80000000 dims the screen at about half opacity. Clickable and focusable make the
        // overlay take touches so views below are not reached.
        setBackgroundColor(Color.parseColor("#80000000"));
        setClickable(true);
        setFocusable(true);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The card is a fixed 240 wide through TGInternalUtils.asIntPixels and wraps its height.
        // CENTER_IN_PARENT centres it both vertically and horizontally in the overlay.
        RelativeLayout.LayoutParams LP2 = new LayoutParams(TGInternalUtils.asIntPixels(240, context), LayoutParams.WRAP_CONTENT);
        LP2.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout.LayoutParams lp;
        if (mShowClose) {
            ImageButton closeBtn = new ImageButton(context);
            closeBtn.setBackgroundResource(R.drawable.close);
            closeBtn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mParent.removeView(MoleculeModalView.this);
                            // Detaches the overlay first, then releases the ad view through
                            // destroy and onDestroy.
                            destroy();
                        }
                    });
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            lp.bottomMargin = TGInternalUtils.asIntPixels(8, context);
            container.addView(closeBtn, lp);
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
            // Only a public constructor exactly matching types is found. On failure the card keeps
            // the close button and bottom buttons but has no ad view, and the forwarding methods
            // do nothing.
            Constructor constructor = AdView.class.getConstructor(types);
            mTGBidAdView = constructor.newInstance(context, null, channel, slot, section, false);
            setVisibility(getVisibility());
            container.addView((FrameLayout) mTGBidAdView, adViewLP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both listeners passed to BottomButtonLayout dismiss the overlay and release the ad in
        // the same way.
        BottomButtonLayout bottomButtonLayout = new BottomButtonLayout(context, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.removeView(MoleculeModalView.this);
                destroy();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                mParent.removeView(MoleculeModalView.this);
                destroy();
            }
        });
        container.addView(bottomButtonLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, TGInternalUtils.asIntPixels(50, context)));

        // Set after the children are built and applied whether or not the ad view was created.
        setVisibility(GONE);
        addView(container, LP2);
    }

    public void loadAd() {
        // When the stored value for this channel, slot and section equals TimeUtils.today(), the
        // method returns before any lookup. Nothing in this class stores that value.
        if (TGSharedPreferencesHelper.getInstance().getTodayShow(getContext(), mChannel, mSlot, mSection).equals(TimeUtils.today())) {
            return;
        }

        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("loadAd");
                method.invoke(mTGBidAdView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setAdListener(OnLoadAdListener adListener) {
        // A silent no-op when the ad view was not built; reflective failures are printed and
        // swallowed.
        if (mClass != null && mTGBidAdView != null)
            try {
                Method method = mClass.getMethod("setAdListener", OnLoadAdListener.class);
                method.invoke(mTGBidAdView, adListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void onDestroy() {
        // Releases only the ad view through its public destroy method. Removing the overlay from
        // the parent is left to the click handlers.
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
