package com.quarira.transkey;

/**
 * 키패드의 키 입력을 받는 쪽
 */
public interface IKeypadActionListener {
    void onKey(KeyButton key);

    void onDrawPopup(KeyButton key);
}
