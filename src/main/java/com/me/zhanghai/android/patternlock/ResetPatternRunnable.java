/*
 * When run, clears the activity's pattern view and restores the message text and its color to the
 * activity's defaults. It reads those fields at run time, not at construction.
 */
package com.me.zhanghai.android.patternlock;

class ResetPatternRunnable implements Runnable {
    final BasePatternActivity activity;

    ResetPatternRunnable(BasePatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.patternView.clearPattern();
        this.activity.messageText.setText(this.activity.defaultMessage);
        this.activity.messageText.setTextColor(this.activity.defaultMessageColor);
    }
}
