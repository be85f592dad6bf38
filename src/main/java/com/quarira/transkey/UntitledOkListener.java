package com.quarira.transkey;

/**
 * TransKeyView의 알림창 확인 버튼
 */
class UntitledOkListener extends DialogDismissListener {
    final TransKeyView owner;

    UntitledOkListener(TransKeyView owner) {
        this.owner = owner;
    }
}
