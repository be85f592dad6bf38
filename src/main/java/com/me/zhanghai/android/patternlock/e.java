package com.me.zhanghai.android.patternlock;

/**
 * 패턴 표시 상태: h 입력 중(정상), WRONG 틀림
 */
public enum e {
    h, WRONG
}
