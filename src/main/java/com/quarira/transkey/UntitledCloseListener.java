package com.quarira.transkey;

/**
 * TransKeyWebCtrl의 알림창 확인 버튼
 */
class UntitledCloseListener extends DialogDismissListener {
    final TransKeyWebCtrl owner;

    UntitledCloseListener(TransKeyWebCtrl owner) {
        this.owner = owner;
    }
}
