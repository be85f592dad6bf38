/*
 * Caller-set keypad options with defaults: keypad type 5, no input type, and 16 as the maximum
 * length. writeToParcel writes them in one fixed order, with each boolean as a one-element array.
 * The matching reader in CREATOR must consume values in exactly that order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable
{
  public int keypadType = 5;
  public int inputType = 0;
  public String nameLabel;
  public int inputMaxLength = 16;
  public int inputMinLength = 0;
  public boolean disableSymbol = false;
  public boolean disableSpace = false;
  public int cancelBtnOption = 0;
  public int completeBtnOption = 0;
  public String disableSymbolMessage;
  public String hint;
  public String maxLengthMessage;
  public String minLengthMessage;
  public String popupTitle;
  /**
   * Android uses this field to rebuild instances, so its reads must follow writeToParcel's order.
   */
  public static final Parcelable.Creator<TranskeyParams> CREATOR = new TranskeyParamsCreator();

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeInt(this.keypadType);
    parcel.writeInt(this.inputType);
    parcel.writeString(this.nameLabel);
    parcel.writeInt(this.inputMaxLength);
    parcel.writeInt(this.inputMinLength);
    parcel.writeBooleanArray(new boolean[] { this.disableSymbol });
    parcel.writeBooleanArray(new boolean[] { this.disableSpace });
    // The four message strings follow the two flags and are written before the button options.
    parcel.writeString(this.disableSymbolMessage);
    parcel.writeString(this.hint);
    parcel.writeString(this.maxLengthMessage);
    parcel.writeString(this.minLengthMessage);
    parcel.writeInt(this.cancelBtnOption);
    parcel.writeInt(this.completeBtnOption);
    // popupTitle is written last.
    parcel.writeString(this.popupTitle);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }
}
