/*
 * Three string helpers, each returning its argument unchanged.
 */
package kbli.mobile.common.plugin.Encrypt;

public class SeedKey {
    public static String xorString(String s) { return s; }

    public static String decodeString(String s) { return s; }

    public static String decode(String s) { return s; }
}
