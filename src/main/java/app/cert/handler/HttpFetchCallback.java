package app.cert.handler;

public interface HttpFetchCallback {
    void onResult(String url, String result, String message);
}
