package com.quarira.transkey;

/**
 * TransKeyWebCtrl의 알림창 확인 버튼
 */
class TitledCloseListener extends DialogDismissListener {
    final TransKeyWebCtrl owner;

    TitledCloseListener(TransKeyWebCtrl owner) {
        this.owner = owner;
    }
}
