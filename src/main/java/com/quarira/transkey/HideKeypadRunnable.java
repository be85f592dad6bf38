package com.quarira.transkey;

/**
 * TransKeyCtrl: 입력 후 잠시 뒤 마지막 글자를 가림
 */
class HideKeypadRunnable implements Runnable {
    final TransKeyCtrl owner;

    HideKeypadRunnable(TransKeyCtrl owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshCursor();
    }
}
