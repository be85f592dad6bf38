package com.quarira.transkey;

/**
 * TransKeyWebCtrl의 알림창 확인 버튼
 */
class TitledMinLengthListener extends DialogDismissListener {
    final TransKeyWebCtrl owner;

    TitledMinLengthListener(TransKeyWebCtrl owner) {
        this.owner = owner;
    }
}
