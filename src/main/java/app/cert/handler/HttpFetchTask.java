/*
 * Performs a single HTTP request off the main thread and reports two fields of the JSON reply.
 * doInBackground calls fetch with the URL given to the constructor. fetch fills the result and
 * message fields, and onPostExecute passes the URL and those fields to the HttpFetchCallback on
 * the UI thread.
 */
package app.cert.handler;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.softforum.xecure.XApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kbli.mobile.common.CommonBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFetchTask extends AsyncTask<String, Void, String> {
    public String result = null;
    public String message = null;
    public final CommonBaseActivity activity;
    public String url;
    public HttpFetchCallback listener;

    public HttpFetchTask(CommonBaseActivity activity, String url, HttpFetchCallback listener){
        this.activity = activity;
        this.url = url;
        this.listener = listener;
    }

    public String fetch(String urlstr) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(CipherHelper.xorDecode(""));
        NetworkInfo networkInfo = manager.getActiveNetworkInfo(); //네트워크 연결 여부 확인
        // Without an active network nothing is requested: result keeps its prior value, null for a
        // fresh task, and message stays null.
        if(networkInfo != null && networkInfo.isConnected()) {
            HttpURLConnection httpConnection = null;
            try {
                URL url = new URL(urlstr);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setConnectTimeout(3000);
                httpConnection.connect();
                InputStreamReader stream = new InputStreamReader(httpConnection.getInputStream(),CipherHelper.xorDecode(""));
                // The body is read in chunks of up to 4086 characters until read returns -1,
                // appending only the count actually read each time.
                char[] array = new char[4086];
                StringBuilder sb = new StringBuilder();

                while(true) {
                    int data = stream.read(array);
                    if(data == -1) {
                        break;
                    }
                    sb.append(new String(array, 0, data));
                }
                stream.close();
                XApplication.log(CipherHelper.xorDecode(""), getClass().getSimpleName(), CipherHelper.xorDecode("") + sb.toString());
                // A body that is not a JSON object throws JSONException and result becomes empty;
                // missing keys fall back to the empty defaults given to optString.
                JSONObject json = new JSONObject(sb.toString());
                result = json.optString(CipherHelper.xorDecode(""),"");
                message = json.optString(CipherHelper.xorDecode(""), "");

                // A status other than 200 replaces the parsed result with the code as text, e.g.
                // 201 gives "201"; codes of 400 and up usually make getInputStream throw first,
                // ending in the IOException branch instead.
                if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    result = String.valueOf(httpConnection.getResponseCode());
                }
            } catch(JSONException e) {
                result = "";
            } catch(IOException e) {
                result = "";
            } finally {
                // Disconnect runs on every path once a connection object exists, including parse
                // and I/O failures.
                if (httpConnection != null)
                    httpConnection.disconnect();
            }
        }
        return result;
    }

    @Override
    public String doInBackground(String... key) {
        return fetch(url);
    }

    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        // Sends the result field rather than the parameter; both hold fetch's value, and message
        // may still be null if parsing never completed.
        listener.onResult(url, this.result, message);
    }
}
