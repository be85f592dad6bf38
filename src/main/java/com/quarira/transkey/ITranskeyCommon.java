/*
 * Derives a hex device key from the SIM serial number and device identifier, and turns a keypad
 * mode and key index into a label string. getLabel looks the key up in a per-mode code table on
 * TransKeyActivity, decodes it with TransKeyCipher.DEC_WORD, classifies the resulting character
 * and joins a prefix from labelPrefixes with a number. The two methods share no state.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ITranskeyCommon {
    /**
     * getLabel uses indexes 0 to 3, in order, for lower-case, upper-case, digit-like and other
     * keys.
     */
    static String[] labelPrefixes = new String[] { PopupWindows.decrypt(""), com.quarira.transkey.util.ConstantDecoder.decode(""), PopupWindows.decrypt(""), com.quarira.transkey.util.ConstantDecoder.decode(""), PopupWindows.decrypt("") };

    static String cacheValue = "";
    /**
     * Returns the initial empty result when either telephony identifier is null; otherwise it
     * passes both identifiers to BlockCipher.deriveKey and hex-encodes the 20 bytes that call
     * writes.
     */
    public static String getDeviceKey(Context context) {
        String r = "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(com.quarira.transkey.util.ConstantDecoder.decode(""));
        String androidId = telephonyManager.getSimSerialNumber();
        String androidId2 = telephonyManager.getDeviceId();

        if(androidId == null) {
            return r;
        }

        if(androidId2 == null) {
            return r;
        }

        byte[] out = new byte[20];
        // Each buffer holds at least 20 bytes, so deriveKey can read 20 from each even for short
        // identifiers; the unused tail stays zero, e.g. a 19-character serial leaves one zero byte
        // at the end.
        byte[] test1 = new byte[androidId.length() < 20 ? 20 : androidId.length()];
        byte[] test2 = new byte[androidId2.length() < 20 ? 20 : androidId2.length()];

        System.arraycopy(androidId.getBytes(), 0, test1, 0, androidId.length());
        System.arraycopy(androidId2.getBytes(), 0, test2, 0, androidId2.length());

        com.quarira.transkey.crypto.BlockCipher.deriveKey(out, test1, test2, 20);
        r = TransKeyCipher.asHexString(out);

        return r;
    }

    /**
     * A keyin of -4 returns a fixed label before any table lookup. A mode outside 4 to 9 leaves
     * the code at 0 before decoding, and keyin must be a valid index into the chosen table, or the
     * array access throws.
     */
    public static String getLabel(int mode, int keyin) {
        int keyAscii = 0;
        if(keyin == -4) {
            return com.quarira.transkey.util.ConstantDecoder.decode("");
        }
        switch(mode) {
            case 4 :
                keyAscii = TransKeyActivity.keypadType4Codes[keyin]; break;
            case 5 :
                keyAscii = TransKeyActivity.keypadType5Codes[keyin]; break;
            case 6 :
                keyAscii = TransKeyActivity.keypadType6Codes[keyin]; break;
            case 7 :
                keyAscii = TransKeyActivity.keypadType7Codes[keyin]; break;
            case 8 : keyAscii = TransKeyActivity.keypadType8Codes[keyin]; break;
            case 9 :
                keyAscii = TransKeyActivity.keypadType9Codes[keyin]; break;
        }

        // The cast to char keeps only the low 16 bits of the decoded value, and the classification
        // below tests that character.
        keyAscii = (char) TransKeyCipher.DEC_WORD(keyAscii);

        String labelPrefix = "";
        if(Character.isLowerCase((char)keyAscii)) {
            labelPrefix = labelPrefixes[0];
            // Letters become an offset from 'a', e.g. 'c' gives labelPrefixes[0] followed by 2;
            // upper case works the same from 'A'.
            keyAscii = keyAscii - 'a';
        }
        else if(Character.isUpperCase((char)keyAscii)) {
            labelPrefix = labelPrefixes[1];
            keyAscii = keyAscii - 'A';
        }
        else if(Character.isDigit((char)keyAscii)) {
            labelPrefix = labelPrefixes[2];
            // For digits the number in the label is the key index, not the digit's value.
            keyAscii = keyin;
        }
        else if(Character.isSpace((char)keyAscii)) {
            return PopupWindows.decrypt("");
        }
        else if (keyin >= 10 && keyin < 21) {
            labelPrefix = labelPrefixes[2];
            keyAscii = keyin;
        } else {
            if(keyin >= 21){
                // Indexes from 21 up shift down by 11, e.g. 25 becomes 14 and gives
                // labelPrefixes[3] followed by 14; lower indexes such as 5 keep their value.
                keyin = keyin - (35 - 24);
            }
            labelPrefix = labelPrefixes[3];
            keyAscii = keyin;
        }
        return labelPrefix + keyAscii;
    }
}
