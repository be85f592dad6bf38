package app.callmonitor;

public class MessageDecoder {
    public static String decode(String s) { return s; }
}
