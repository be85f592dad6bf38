package app.cert.handler;

public interface ResultCallback4 {

    public void onResult(String result);
}
