package app.cert.handler;

public interface ResultCallback {
    void onFlagResult(String tag, boolean nResult);

    void onStringResult(String data, boolean nResult);

    void onListResult(String[] data, boolean[] flag);
}
