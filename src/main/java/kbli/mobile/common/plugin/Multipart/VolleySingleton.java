package kbli.mobile.common.plugin.Multipart;

public class VolleySingleton {
    public static String decode(String s) { return s; }

    public static String decodeString(String s) { return s; }
}
