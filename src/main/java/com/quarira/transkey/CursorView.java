/*
 * Draws a dark gray bar of at least 2 dp by 20 dp that starts blinking as soon as it is built. The
 * blinking comes from an alpha animation between opaque and transparent that repeats without end.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 입력 위치를 보여 주는 깜빡이는 막대
 */
public class CursorView extends View {
    public boolean imageCursor;
    public boolean isCustom;

    public CursorView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        // density converts dp to px, so at density 2.0 the bar is at least 4 px wide and 40 px
        // tall.
        setMinimumWidth((int) (2 * context.getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (20 * context.getResources().getDisplayMetrics().density));
        AlphaAnimation blink = new AlphaAnimation(1f, 0f);
        blink.setDuration(500);
        // REVERSE with INFINITE runs each 500 ms fade back the other way, so one full blink takes
        // 1 s.
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        startAnimation(blink);
    }
}
