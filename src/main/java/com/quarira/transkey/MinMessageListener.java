package com.quarira.transkey;

/**
 * TransKeyView의 알림창 확인 버튼
 */
class MinMessageListener extends DialogDismissListener {
    final TransKeyView owner;

    MinMessageListener(TransKeyView owner) {
        this.owner = owner;
    }
}
