package com.quarira.transkey;

/**
 * TransKeyCtrl의 알림창 확인 버튼
 */
class MinLengthRetryListener extends DialogDismissListener {
    final TransKeyCtrl owner;

    MinLengthRetryListener(TransKeyCtrl owner) {
        this.owner = owner;
    }
}
