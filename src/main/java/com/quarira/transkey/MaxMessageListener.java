package com.quarira.transkey;

/**
 * TransKeyView의 알림창 확인 버튼
 */
class MaxMessageListener extends DialogDismissListener {
    final TransKeyView owner;

    MaxMessageListener(TransKeyView owner) {
        this.owner = owner;
    }
}
