package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * 키패드 다이얼로그와 팝오버의 입력란 글자 그림: 크기가 정해지면 입력란을 끝까지 스크롤
 */
class KeyImageView extends ImageView {
    final Runnable scroll;

    KeyImageView(TransKeyDialog owner, Context context) {
        super(context);
        scroll = owner::scrollToEnd;
    }

    KeyImageView(TransKeyPopOver owner, Context context) {
        super(context);
        scroll = owner::scrollToEnd;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroll.run();
    }
}
