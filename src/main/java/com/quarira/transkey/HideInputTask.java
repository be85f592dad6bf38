package com.quarira.transkey;

/**
 * TransKeyView: 입력 후 잠시 뒤 마지막 글자를 가림
 */
class HideInputTask implements Runnable {
    final TransKeyView owner;

    HideInputTask(TransKeyView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.ReplaceLastCharToAsterisk();
    }
}
