/*
 * Rebuilds a TranskeyParams from a Parcel, reading each field in the same order and type the
 * writer used. Booleans arrive as arrays, of which only the first element is used.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TranskeyParams를 Parcel에서 읽음 (writeToParcel과 같은 순서)
 */
final class TranskeyParamsCreator implements Parcelable.Creator<TranskeyParams> {
    @Override
    public TranskeyParams createFromParcel(Parcel in) {
        TranskeyParams p = new TranskeyParams();
        p.keypadType = in.readInt();
        p.inputType = in.readInt();
        p.nameLabel = in.readString();
        p.inputMaxLength = in.readInt();
        p.inputMinLength = in.readInt();
        // Each boolean read expects an array with at least one element in the parcel.
        p.disableSymbol = in.createBooleanArray()[0];
        p.disableSpace = in.createBooleanArray()[0];
        p.disableSymbolMessage = in.readString();
        p.hint = in.readString();
        p.maxLengthMessage = in.readString();
        p.minLengthMessage = in.readString();
        p.cancelBtnOption = in.readInt();
        p.completeBtnOption = in.readInt();
        p.popupTitle = in.readString();
        return p;
    }

    @Override
    public TranskeyParams[] newArray(int size) {
        // Returns an array of the requested size with every slot null.
        return new TranskeyParams[size];
    }
}
