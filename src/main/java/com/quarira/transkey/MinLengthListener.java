package com.quarira.transkey;

/**
 * TransKeyWebCtrl의 알림창 확인 버튼
 */
class MinLengthListener extends DialogDismissListener {
    final TransKeyWebCtrl owner;

    MinLengthListener(TransKeyWebCtrl owner) {
        this.owner = owner;
    }
}
