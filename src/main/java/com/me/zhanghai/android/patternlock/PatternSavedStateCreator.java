/*
 * Lets Android's Parcelable machinery rebuild PatternSavedState objects from a parcel through its
 * constructor and allocate typed arrays of them.
 */
package com.me.zhanghai.android.patternlock;

import android.os.Parcel;
import android.os.Parcelable;

final class PatternSavedStateCreator implements Parcelable.Creator<PatternSavedState> {
	PatternSavedStateCreator() {
	}

	public PatternSavedState createFromParcel(Parcel in) {
		return new PatternSavedState(in);
	}

	public PatternSavedState[] newArray(int size) {
		return new PatternSavedState[size];
	}
}
