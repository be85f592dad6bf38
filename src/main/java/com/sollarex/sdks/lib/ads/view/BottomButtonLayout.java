/*
 * Builds a horizontal row of two equal-width buttons: a gray left one and a yellow right one, each
 * with a default label and a click listener supplied by the caller. The constructor stores both
 * listeners before calling initialize, which creates the buttons and attaches the listeners.
 * Because the buttons exist once the constructor returns, every setter can change a button's text,
 * colour, listener or visibility at any time.
 */
package com.sollarex.sdks.lib.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class BottomButtonLayout extends LinearLayout {
    private Button left;
    private Button right;
    private OnClickListener leftListener;
    private OnClickListener rightListener;
    public BottomButtonLayout(Context c, OnClickListener leftListener, OnClickListener rightListener) {
        super(c, null);
        this.leftListener = leftListener;
        this.rightListener = rightListener;
        initialize(c);
    }

    private void initialize(Context c) {
        left = new Button(c);
        right = new Button(c);
        // A zero width with weight 1 on each side makes the two buttons split the row evenly; when
        // setRightVisible(false) makes the right button GONE, the left button takes the whole
        // width.
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        leftParam.weight=1.0f;
        rightParam.weight=1.0f;
        left.setBackgroundColor(Color.GRAY);
        right.setBackgroundColor(Color.YELLOW);
        left.setText("오늘하루 그만보기");
        right.setText("닫기");
        left.setOnClickListener(leftListener);
        right.setOnClickListener(rightListener);
        addView(left, leftParam);
        addView(right, rightParam);
    }

    public void setLeftButtonText(String text) {
        left.setText(text);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a colour string it does not recognise,
     * and the exception reaches the caller.
     */
    public void setLeftButtonBackgroundColor(String color) {
        left.setBackgroundColor(Color.parseColor(color));
    }

    public void setLeftListener(OnClickListener listener) {
        leftListener = listener;
        left.setOnClickListener(leftListener);
    }

    public void setRightButtonText(String text) {
        right.setText(text);
    }

    public void setRightButtonBackgroundColor(String color) {
        right.setBackgroundColor(Color.parseColor(color));
    }

    public void setRightListener(OnClickListener listener) {
        rightListener = listener;
        right.setOnClickListener(rightListener);
    }

    public void setRightVisible(boolean visible) {
        int value = visible ? View.VISIBLE : View.GONE;
        right.setVisibility(value);
    }
}
