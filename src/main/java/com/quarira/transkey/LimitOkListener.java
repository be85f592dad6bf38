package com.quarira.transkey;

/**
 * TransKeyPopOver의 알림창 확인 버튼
 */
class LimitOkListener extends DialogDismissListener {
    final TransKeyPopOver owner;

    LimitOkListener(TransKeyPopOver owner) {
        this.owner = owner;
    }
}
