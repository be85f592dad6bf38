/*
 * Rebuilds a TransKeyViewDataParcel by reading its fields in one fixed sequence. A Parcel carries
 * no field names, so these reads must match the writer in order and type; one mismatch shifts
 * every later value. Each boolean travels as an array, and only its first element is used.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TransKeyViewDataParcel을 Parcel에서 읽음 (writeToParcel과 같은 순서)
 */
final class TransKeyViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {
    @Override
    public TransKeyViewDataParcel createFromParcel(Parcel in) {
        TransKeyViewDataParcel d = new TransKeyViewDataParcel();
        d.keypadType = in.readInt();
        d.inputType = in.readInt();
        d.inputMaxLength = in.readInt();
        d.inputMinLength = in.readInt();
        d.nameLabel = in.readString();
        d.keyLabels = in.createStringArray();
        d.inputValue = in.readString();
        d.encryptedData = in.createByteArray();
        d.cancelBtnOption = in.readInt();
        d.completeBtnOption = in.readInt();
        d.layoutType = in.readInt();
        // Each boolean read expects an array with at least one element in the parcel.
        d.disableSymbol = in.createBooleanArray()[0];
        d.disableSpace = in.createBooleanArray()[0];
        d.secureInput = in.createBooleanArray()[0];
        d.hint = in.readString();
        d.popupTitle = in.readString();
        d.maxLengthMessage = in.readString();
        d.selectedIndex = in.readInt();
        d.cursorPosition = in.readInt();
        d.cursorOffset = in.readInt();
        d.errorCode = in.readInt();
        d.retryCount = in.readInt();
        // Booleans sit between ints and strings throughout, so their position in this sequence
        // matters as much as their type.
        d.shuffled = in.createBooleanArray()[0];
        d.active = in.createBooleanArray()[0];
        d.minLengthMessage = in.readString();
        d.keyboardType = in.readInt();
        d.lastKeyChanged = in.createBooleanArray()[0];
        d.lastKey = in.readInt();
        d.bufferLength = in.readInt();
        d.numeric = in.createBooleanArray()[0];
        d.uppercase = in.createBooleanArray()[0];
        d.lowercase = in.createBooleanArray()[0];
        d.sessionId = in.readInt();
        d.hapticFeedback = in.createBooleanArray()[0];
        // The session token is the last value read, so the writer must put it last as well.
        d.sessionToken = in.readString();
        return d;
    }

    @Override
    public TransKeyViewDataParcel[] newArray(int size) {
        // Returns an array of the requested size with every slot null, as Parcelable.Creator
        // expects.
        return new TransKeyViewDataParcel[size];
    }
}
