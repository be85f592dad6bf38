// Stand-in for the xecure SDK's TransKeyUtil: a holder of hidden-string calls and of the keypad's random key, hex helper included.
package com.softforum.xecure.transkey;

public class TransKeyUtil {
    private byte[] randomValue;

    public static String iiIIIIIIIi(String s) { return s; }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    public void setRandomValue(byte[] value) { randomValue = value; }
}
