package app.cert.handler;

public class StringDecoder {
    public static String decode(String s) { return s; }
}
