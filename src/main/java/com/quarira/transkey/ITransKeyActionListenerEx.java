package com.quarira.transkey;

/**
 * 입력(0), 삭제(1), 전체 삭제(2)를 받는 쪽
 */
public interface ITransKeyActionListenerEx {
    void input(int type);
}
