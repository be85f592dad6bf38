package com.quarira.transkey;

/**
 * TransKeyView의 알림창 확인 버튼
 */
class MinMessageTitledListener extends DialogDismissListener {
    final TransKeyView owner;

    MinMessageTitledListener(TransKeyView owner) {
        this.owner = owner;
    }
}
