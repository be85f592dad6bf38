package app.cert.handler;

public interface ResultCallback3 {
    void onResult(String url, String result, String message);
}
