package com.quarira.transkey;

import android.view.View;

/**
 * 키패드 다이얼로그가 만들어졌음을 받는 쪽
 */
public interface TransKeyDialogListener {
    void onDialogCreated(TransKeyDialog dialog, View background);
}
