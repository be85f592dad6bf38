package com.quarira.transkey;

/**
 * TransKeyPopOver의 알림창 확인 버튼
 */
class LimitDialogListener extends DialogDismissListener {
    final TransKeyPopOver owner;

    LimitDialogListener(TransKeyPopOver owner) {
        this.owner = owner;
    }
}
