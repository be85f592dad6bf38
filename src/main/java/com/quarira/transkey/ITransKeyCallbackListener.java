package com.quarira.transkey;

/**
 * 최대 길이를 넘거나 최소 길이에 못 미칠 때 메시지 대신 불리는 쪽
 */
public interface ITransKeyCallbackListener {
    void maxTextSizeCallback();

    void minTextSizeCallback();
}
