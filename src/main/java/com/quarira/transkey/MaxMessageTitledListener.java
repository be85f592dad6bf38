package com.quarira.transkey;

/**
 * TransKeyView의 알림창 확인 버튼
 */
class MaxMessageTitledListener extends DialogDismissListener {
    final TransKeyView owner;

    MaxMessageTitledListener(TransKeyView owner) {
        this.owner = owner;
    }
}
