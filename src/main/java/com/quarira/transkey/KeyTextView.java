/*
 * A TextView that asks its owner to scroll whenever its layout changes. Each owner type passes its
 * own scroll method through a matching constructor, and all of them end in the private one, which
 * registers the listener.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/**
 * 키패드 입력란의 글자: 자리가 잡히면 입력란을 끝까지 스크롤
 */
class KeyTextView extends TextView {
    KeyTextView(TransKeyCtrl owner, Context context) { this(context, owner::scrollToEnd); }

    KeyTextView(TransKeyDialog owner, Context context) { this(context, owner::scrollToEnd); }

    KeyTextView(TransKeyPopOver owner, Context context) { this(context, owner::scrollToEnd); }

    /**
     * TransKeyView supplies setScroll; the other three owners supply scrollToEnd.
     */
    KeyTextView(TransKeyView owner, Context context) { this(context, owner::setScroll); }

    private KeyTextView(Context context, Runnable scroll) {
        super(context);
        // The layout arguments are ignored, so the callback runs on each change.
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> scroll.run());
    }
}
