/*
 * Background form POST that sends the current session id and token, plus fixed fields, to
 * ServerConfig.secUrl and reads back a single response header. doInBackground runs off the UI
 * thread and opens a fresh DefaultHttpClient with 5 s connect and read timeouts. It posts a
 * URL-encoded form, scans the response headers, keeps the value of one named header and logs two
 * others. onPostExecute runs on the UI thread and counts only an empty string as success, moving
 * MainActivity to next(1). Null or any other value shows a message that contains it.
 */
package app.cert.handler;

import android.os.AsyncTask;

import com.softforum.xas.XecureAppShield;
import com.softforum.xecure.XActivityIDs;
import com.softforum.xecure.XApplication;

import java.util.ArrayList;

import kbli.mobile.common.plugin.pki.ChageINIPluginData;

import kr.co.ralreMex.MainActivity;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostTask extends AsyncTask<Integer, Void, String> {
    public final MainActivity activity;

    /**
     * The constructor is private, and the public one takes an AccessMarker it never reads, so
     * callers must supply that marker to build the task.
     */
    private HttpPostTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public HttpPostTask(MainActivity mainActivity, AccessMarker marker) {
        this(mainActivity);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(Integer... numArr) {
        HttpClient httpClient = new DefaultHttpClient();
        // Stays null when the request fails or no header name matches, and both return paths hand
        // it back unchanged.
        String headerValue = null;
        try {
            ArrayList<BasicNameValuePair> arrayList = new ArrayList<>();
            // Only the labels are logged; the session id and token stay out of the log.
            XApplication.log(ChageINIPluginData.decodeString(""), "", XActivityIDs.iiIIIIIIIi(""));
            XApplication.log(ChageINIPluginData.decodeString(""), "", XActivityIDs.iiIIIIIIIi(""));
            // The session id and token are read from the shield singleton when the task runs, not
            // when it is created.
            arrayList.add(new BasicNameValuePair(ChageINIPluginData.decodeString(""), XecureAppShield.getInstance().getSID()));
            arrayList.add(new BasicNameValuePair(XActivityIDs.iiIIIIIIIi(""), XecureAppShield.getInstance().getToken()));
            arrayList.add(new BasicNameValuePair(ChageINIPluginData.decodeString(""), XActivityIDs.iiIIIIIIIi("")));
            arrayList.add(new BasicNameValuePair(ChageINIPluginData.decodeString(""), XActivityIDs.iiIIIIIIIi("")));
            arrayList.add(new BasicNameValuePair(ChageINIPluginData.decodeString(""), ServerConfig.secUrl));
            HttpParams params = httpClient.getParams();
            // 5000 ms each for connecting and for socket reads; a slower server ends in an
            // exception that the catch below turns into a null result.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpPost httpPost = new HttpPost(ServerConfig.secUrl + XActivityIDs.iiIIIIIIIi(""));
            httpPost.setEntity(new UrlEncodedFormEntity(arrayList, ChageINIPluginData.decodeString("")));
            // Only the headers are used, and the response body is never read.
            Header[] allHeaders = httpClient.execute(httpPost).getAllHeaders();
            // When several headers share the matched name, the last one overwrites the earlier
            // ones.
            for (int i = 0; i < allHeaders.length; i++) {
                if (allHeaders[i].getName().equals(XActivityIDs.iiIIIIIIIi(""))) {
                    headerValue = allHeaders[i].getValue();
                } else if (allHeaders[i].getName().equals("")) {
                    XApplication.log(ChageINIPluginData.decodeString(""), "", XActivityIDs.iiIIIIIIIi("") + allHeaders[i].getValue());
                } else if (allHeaders[i].getName().equals(ChageINIPluginData.decodeString(""))) {
                    XApplication.log(XActivityIDs.iiIIIIIIIi(""), "", ChageINIPluginData.decodeString("") + allHeaders[i].getValue());
                }
            }
            XApplication.log(XActivityIDs.iiIIIIIIIi(""), "", ChageINIPluginData.decodeString("") + headerValue);
            return headerValue;
        } catch (Exception e) {
            e.printStackTrace();
            return headerValue;
        }
    }

    @Override
    public void onProgressUpdate(Void... voidArr) {
        super.onProgressUpdate(voidArr);
    }

    @Override
    public void onPostExecute(String str) {
        // Success needs an exact empty string. A null result, from a failed request or a missing
        // header, is concatenated as "null" into the shown message.
        if (str == null || !str.equals("")) {
            MainActivity.showMessage(this.activity, ChageINIPluginData.decodeString("") + str + XActivityIDs.iiIIIIIIIi(""));
            return;
        }
        MainActivity mainActivity = this.activity;
        // next(1) selects the state to go to; MainActivityCallback's success path uses next(0)
        // instead.
        MainActivity.goToState(mainActivity, mainActivity.next(1));
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }
}
