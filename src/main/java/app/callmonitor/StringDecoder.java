package app.callmonitor;

public class StringDecoder {
    public static String decode(String s) { return s; }
}
