package com.quarira.transkey;

/**
 * TransKeyCtrl의 알림창 확인 버튼
 */
class MaxLengthDialogListener extends DialogDismissListener {
    final TransKeyCtrl owner;

    MaxLengthDialogListener(TransKeyCtrl owner) {
        this.owner = owner;
    }
}
