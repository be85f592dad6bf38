/*
 * Returns the string it is given, unchanged, from decode.
 */
package com.quarira.transkey;

public class StringDecoder {
    public static String decode(String s) { return s; }
}
