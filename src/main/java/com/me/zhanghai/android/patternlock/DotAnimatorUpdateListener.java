/*
 * Moves one dot in a straight line between a start and an end point while a ValueAnimator runs. It
 * writes each position into the shared DotState and asks the PatternView to redraw. The animator's
 * values must be Floats, or the cast fails.
 */
package com.me.zhanghai.android.patternlock;

import android.animation.ValueAnimator;

class DotAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PatternView patternView;
    final DotState dot;
    final float startX;
    final float endX;
    final float startY;
    final float endY;

    DotAnimatorUpdateListener(PatternView patternView, DotState dot, float startX, float endX, float startY, float endY) {
        this.patternView = patternView;
        this.dot = dot;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (Float) animation.getAnimatedValue();
        // Linear blend of the two ends: startX 10, endX 30 and fraction 0.25 give 10*0.75 +
        // 30*0.25 = 15. Fraction 0 gives the start, 1 gives the end, and values outside that range
        // go past the ends.
        this.dot.x = (this.startX * (1 - fraction)) + (this.endX * fraction);
        this.dot.y = (this.startY * (1 - fraction)) + (this.endY * fraction);
        this.patternView.invalidate();
    }
}
