/*
 * An ImageView that asks its owner to scroll whenever its layout changes. Each owner type passes
 * its own scroll method through a matching constructor, and all of them end in the private one,
 * which registers the listener.
 */
package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * 키패드 입력란의 글자 그림: 자리가 잡히면 입력란을 끝까지 스크롤
 */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyCtrl owner, Context context) { this(context, owner::scrollToEnd); }

    KeyImageView(TransKeyDialog owner, Context context) { this(context, owner::scrollToEnd); }

    KeyImageView(TransKeyPopOver owner, Context context) { this(context, owner::scrollToEnd); }

    /**
     * TransKeyView supplies setScroll; the other three owners supply scrollToEnd.
     */
    KeyImageView(TransKeyView owner, Context context) { this(context, owner::setScroll); }

    private KeyImageView(Context context, Runnable scroll) {
        super(context);
        // The layout arguments are ignored, so the callback runs on each change.
        addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> scroll.run());
    }
}
