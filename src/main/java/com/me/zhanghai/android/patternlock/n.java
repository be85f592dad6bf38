package com.me.zhanghai.android.patternlock;

import java.util.List;

/**
 * 패턴 입력의 시작, 지움, 점 추가, 완성을 받는 쪽
 */
public interface n {
    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List<PatternCell> pattern);

    void onPatternDetected(List<PatternCell> pattern);
}
