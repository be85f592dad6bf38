package com.me.zhanghai.android.patternlock;

/**
 * 패턴 선이 따라가는 점의 위치
 */
class DotState {
    float x, y;
}
