package com.quarira.transkey;

/**
 * TransKeyDialog: 입력 후 잠시 뒤 마지막 글자를 가림
 */
class HideTimerTask implements Runnable {
    final TransKeyDialog owner;

    HideTimerTask(TransKeyDialog owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshDummyView();
    }
}
