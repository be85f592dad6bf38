/*
 * Adds its close button as the first child and raises it after every later addView, so it draws
 * over the content; a tap calls the listener if one is set.
 */
package com.sollarex.sdks.lib.ads.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.sollarex.sdks.R;

/**
 * A frame with a close button in its top right corner, kept above the content.
 */
public class CloseableLayout extends FrameLayout {
    public interface OnCloseListener {
        void onClose();
    }

    private final ImageButton mCloseButton;
    private OnCloseListener mOnCloseListener;

    public CloseableLayout(Context context) {
        super(context);
        mCloseButton = new ImageButton(context);
        mCloseButton.setBackgroundResource(R.drawable.close);
        mCloseButton.setOnClickListener(v -> {
            // Taps before setOnCloseListener, or after passing null, do nothing.
            if (mOnCloseListener != null)
                mOnCloseListener.onClose();
        });
        super.addView(mCloseButton, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    @Override
    public void addView(android.view.View child, int index, android.view.ViewGroup.LayoutParams params) {
        // The shorter addView overloads of ViewGroup end here, so every child added through them
        // keeps the button on top.
        super.addView(child, index, params);
        mCloseButton.bringToFront();
    }
}
