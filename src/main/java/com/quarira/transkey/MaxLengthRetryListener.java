package com.quarira.transkey;

/**
 * TransKeyCtrl의 알림창 확인 버튼
 */
class MaxLengthRetryListener extends DialogDismissListener {
    final TransKeyCtrl owner;

    MaxLengthRetryListener(TransKeyCtrl owner) {
        this.owner = owner;
    }
}
