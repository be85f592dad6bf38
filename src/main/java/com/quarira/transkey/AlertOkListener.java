package com.quarira.transkey;

/**
 * TransKeyPopOver의 알림창 확인 버튼
 */
class AlertOkListener extends DialogDismissListener {
    final TransKeyPopOver owner;

    AlertOkListener(TransKeyPopOver owner) {
        this.owner = owner;
    }
}
