package com.quarira.transkey;

/**
 * TransKeyDialog의 알림창 확인 버튼
 */
class SettingsAlertListener extends DialogDismissListener {
    final TransKeyDialog owner;

    SettingsAlertListener(TransKeyDialog owner) {
        this.owner = owner;
    }
}
