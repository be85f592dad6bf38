package com.quarira.transkey;

/**
 * 키를 누를 때 보이는 확대 그림을 띄우는 TransKeyCtrl의 도우미
 */
class PopupHelper {
    final TransKeyCtrl owner;

    PopupHelper(TransKeyCtrl owner) {
        this.owner = owner;
    }
}
