package com.quarira.transkey;

/**
 * TransKeyView의 알림창 확인 버튼
 */
class TitledOkListener extends DialogDismissListener {
    final TransKeyView owner;

    TitledOkListener(TransKeyView owner) {
        this.owner = owner;
    }
}
