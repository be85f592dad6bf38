package com.quarira.transkey;

import android.view.View;

/**
 * 키패드 다이얼로그의 이전 버튼: 입력을 취소하고 닫음
 */
class CancelNaviClickListener implements View.OnClickListener {
    final TransKeyDialog owner;

    CancelNaviClickListener(TransKeyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.finishTransKey(false);
    }
}
