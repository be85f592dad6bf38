package com.quarira.transkey;

import android.view.View;

/**
 * 키패드 다이얼로그의 다음 버튼: 입력을 마치고 닫음
 */
class CompleteNaviClickListener implements View.OnClickListener {
    final TransKeyDialog owner;

    CompleteNaviClickListener(TransKeyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.finishTransKey(true);
    }
}
