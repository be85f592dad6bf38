package com.quarira.transkey;

import android.os.Handler;
import android.os.Looper;

/**
 * 입력란의 크기가 아직 없을 때, 잠시 뒤 UI 스레드에서 커서를 다시 붙임
 */
class CursorStarter extends Thread {
    final TransKeyCtrl owner;

    CursorStarter(TransKeyCtrl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).postDelayed(owner::resumeCursor, 100);
    }
}
