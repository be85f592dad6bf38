package com.me.zhanghai.android.patternlock;

import android.view.View;

/**
 * 접근성: 화면 낭독기에 글을 알림
 */
public class c {
    public static void G(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
