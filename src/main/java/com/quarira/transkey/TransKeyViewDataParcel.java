/*
 * Carries the keypad view's configuration and input state across an Android Parcel. writeToParcel
 * writes the fields in a fixed order, which differs from their declaration order. Each boolean is
 * written as a one-element boolean array. The reading side in CREATOR must consume the same
 * values, with the same types, in exactly that order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable
{
  String nameLabel;
  /**
   * Starts as two null entries, so the array written has length 2 unless it is replaced.
   */
  String[] keyLabels = new String[2];
  String inputValue = "";
  /**
   * Has no initial value, so it stays null until set.
   */
  byte[] encryptedData;
  int keypadType;
  int inputType;
  int inputMaxLength;
  int inputMinLength;
  int cancelBtnOption;
  int completeBtnOption;
  int selectedIndex;
  int layoutType;

  boolean disableSymbol;
  boolean disableSpace;
  boolean secureInput;
  String popupTitle = "";
  String hint;
  String maxLengthMessage = "";

  int cursorPosition = 0;
  int cursorOffset = 0;
  int errorCode = 0;
  int retryCount = 0;
  boolean shuffled = false;
  boolean active = false;
  String minLengthMessage = "";
  int keyboardType = 0;
  boolean lastKeyChanged = false;
  int lastKey = 0;
  int bufferLength = 0;
  boolean numeric = false;
  boolean uppercase = false;
  boolean lowercase = false;
  boolean hapticFeedback = false;
  int sessionId = 0;
  String sessionToken;
  /**
   * Android looks up this field to rebuild instances; its reads must match writeToParcel field for
   * field.
   */
  public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new TransKeyViewDataParcelCreator();

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The four input-setting ints come first, before the strings.
    parcel.writeInt(this.keypadType);
    parcel.writeInt(this.inputType);
    parcel.writeInt(this.inputMaxLength);
    parcel.writeInt(this.inputMinLength);
    parcel.writeString(this.nameLabel);
    parcel.writeStringArray(this.keyLabels);
    parcel.writeString(this.inputValue);
    parcel.writeByteArray(this.encryptedData);
    parcel.writeInt(this.cancelBtnOption);
    parcel.writeInt(this.completeBtnOption);
    parcel.writeInt(this.layoutType);
    // A one-element array per flag keeps each boolean readable with the matching array read.
    boolean[] disableSymbolArray = new boolean[1];
    disableSymbolArray[0] = this.disableSymbol;
    parcel.writeBooleanArray(disableSymbolArray);
    boolean[] disableSpaceArray = new boolean[1];
    disableSpaceArray[0] = this.disableSpace;
    parcel.writeBooleanArray(disableSpaceArray);
    boolean[] secureInputArray = new boolean[1];
    secureInputArray[0] = this.secureInput;
    parcel.writeBooleanArray(secureInputArray);
    parcel.writeString(this.hint);
    parcel.writeString(this.popupTitle);
    parcel.writeString(this.maxLengthMessage);
    // selectedIndex is written here, after the message strings, not alongside the other ints.
    parcel.writeInt(this.selectedIndex);
    parcel.writeInt(this.cursorPosition);
    parcel.writeInt(this.cursorOffset);
    parcel.writeInt(this.errorCode);
    parcel.writeInt(this.retryCount);
    boolean[] shuffledArray = new boolean[1];
    shuffledArray[0] = this.shuffled;
    parcel.writeBooleanArray(shuffledArray);
    boolean[] activeArray = new boolean[1];
    activeArray[0] = this.active;
    parcel.writeBooleanArray(activeArray);
    parcel.writeString(this.minLengthMessage);
    parcel.writeInt(this.keyboardType);
    boolean[] lastKeyChangedArray = new boolean[1];
    lastKeyChangedArray[0] = this.lastKeyChanged;
    parcel.writeBooleanArray(lastKeyChangedArray);
    parcel.writeInt(this.lastKey);
    parcel.writeInt(this.bufferLength);
    boolean[] numericArray = new boolean[1];
    numericArray[0] = this.numeric;
    parcel.writeBooleanArray(numericArray);
    boolean[] uppercaseArray = new boolean[1];
    uppercaseArray[0] = this.uppercase;
    parcel.writeBooleanArray(uppercaseArray);
    boolean[] lowercaseArray = new boolean[1];
    lowercaseArray[0] = this.lowercase;
    parcel.writeBooleanArray(lowercaseArray);
    // sessionId comes before hapticFeedback, the reverse of their declaration order.
    parcel.writeInt(this.sessionId);
    boolean[] hapticFeedbackArray = new boolean[1];
    hapticFeedbackArray[0] = this.hapticFeedback;
    parcel.writeBooleanArray(hapticFeedbackArray);
    // sessionToken is the last value, so a reader must stop after it.
    parcel.writeString(this.sessionToken);
  }

  @Override
  public int describeContents()
  {
    // Zero reports that no file descriptors are held in the parcel.
    return 0;
  }
}
