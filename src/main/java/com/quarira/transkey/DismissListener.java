package com.quarira.transkey;

import android.widget.PopupWindow;

/**
 * 팝오버가 닫히면 커서를 멈춤
 */
class DismissListener implements PopupWindow.OnDismissListener {
    final TransKeyPopOver owner;

    DismissListener(TransKeyPopOver owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        owner.pauseCursor();
    }
}
