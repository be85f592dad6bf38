package com.quarira.transkey;

/**
 * TransKeyPopOver: 입력 후 잠시 뒤 마지막 글자를 가림
 */
class HideCursorTask implements Runnable {
    final TransKeyPopOver owner;

    HideCursorTask(TransKeyPopOver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.replaceLastWithMask();
    }
}
