package com.quarira.transkey;

/**
 * TransKeyPopOver의 알림창 확인 버튼
 */
class AlertPositiveListener extends DialogDismissListener {
    final TransKeyPopOver owner;

    AlertPositiveListener(TransKeyPopOver owner) {
        this.owner = owner;
    }
}
