package com.me.zhanghai.android.patternlock;

/**
 * 패턴 입력 단계: J 너무 짧음
 */
public enum k {
    J
}
