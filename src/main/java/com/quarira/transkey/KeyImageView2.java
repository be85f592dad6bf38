package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * TransKeyCtrl의 입력란 글자 칸: 크기가 정해지면 입력란을 끝까지 스크롤
 */
class KeyImageView2 extends ImageView {
    final TransKeyCtrl owner;

    KeyImageView2(TransKeyCtrl owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        owner.scrollToEnd();
    }
}
