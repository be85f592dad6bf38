package com.me.zhanghai.android.patternlock;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * 패턴 뷰가 다시 만들어질 때 이어 그릴 점 번호들
 */
class PatternSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<PatternSavedState> CREATOR = new PatternSavedStateCreator();
    final int[] cellIds;

    PatternSavedState(Parcelable superState, int[] cellIds) {
        super(superState);
        this.cellIds = cellIds;
    }

    PatternSavedState(Parcel in) {
        super(in);
        cellIds = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeIntArray(cellIds);
    }
}
