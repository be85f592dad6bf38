/*
 * Its one method hands back the given string unchanged.
 */
package com.quarira.transkey.util;

public class ConstantDecoder {
    public static String decode(String s) { return s; }
}
