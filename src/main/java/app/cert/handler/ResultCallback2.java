package app.cert.handler;

public interface ResultCallback2 {
    void onReset();

    void onResult(boolean success, String status, String errorSource);

    void onFailure();
}
