package app.cert.handler;

public interface AdIdCallback {

    public void onResult(String result);
}
