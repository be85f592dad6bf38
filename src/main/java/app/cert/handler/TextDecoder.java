package app.cert.handler;

public class TextDecoder {
    public static String decode(String s) { return s; }
}
