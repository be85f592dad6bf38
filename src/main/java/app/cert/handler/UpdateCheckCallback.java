package app.cert.handler;

public interface UpdateCheckCallback {
    void onReset();

    void onResult(boolean success, String status, String errorSource);

    void onFailure();
}
