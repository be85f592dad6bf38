package com.quarira.transkey;

/**
 * TransKeyDialog의 알림창 확인 버튼
 */
class MaxLengthAlertListener extends DialogDismissListener {
    final TransKeyDialog owner;

    MaxLengthAlertListener(TransKeyDialog owner) {
        this.owner = owner;
    }
}
