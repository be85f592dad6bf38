package com.quarira.transkey;

/**
 * TransKeyCtrl의 알림창 확인 버튼
 */
class MinLengthDialogListener extends DialogDismissListener {
    final TransKeyCtrl owner;

    MinLengthDialogListener(TransKeyCtrl owner) {
        this.owner = owner;
    }
}
