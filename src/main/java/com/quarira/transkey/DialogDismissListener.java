package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * 키패드의 길이 제한과 안내 알림창의 확인 버튼: 창을 닫음
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
