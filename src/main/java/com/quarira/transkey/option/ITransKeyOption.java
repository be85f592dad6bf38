package com.quarira.transkey.option;

/**
 * 키패드 설정을 가진 뷰의 표시
 */
public interface ITransKeyOption {
}
