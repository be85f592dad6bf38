/*
 * Builds a multipart/form-data body for Volley from two JSON sources: each key of jsonParams
 * becomes a text part, then each object of jsonArray becomes a file part whose base64 data is
 * decoded to raw bytes. The setters have to be called before the queue asks for the body.
 * Responses are passed to the listener as raw NetworkResponse objects, unparsed.
 */
package kbli.mobile.common.plugin.Multipart;

import android.content.Context;
import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * multipart/form-data 요청: jsonParams의 값은 글 항목, jsonArray의 {name, fileName, data(base64)}는 파일 항목
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed when the request is created; getBodyContentType and getBody both read it, so the
     * header names the same boundary the body uses.
     */
    private final String boundary = "----kbli" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;
    /**
     * With neither setter called, the body holds only the closing delimiter.
     */
    private JSONObject jsonParams = new JSONObject();
    private JSONArray jsonArray = new JSONArray();

    public VolleyMultipartRequest(Context context, int method, String url,
                                  Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void setJsonParams(JSONObject jsonParams) {
        this.jsonParams = jsonParams;
    }

    public void setJsonArray(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // For example, key user with value kim writes the delimiter line,
                // Content-Disposition: form-data; name="user", a blank line, then kim, each line
                // ending in CRLF.
                writePart(out, "name=\"" + key + "\"", null, jsonParams.optString(key).getBytes(StandardCharsets.UTF_8));
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject file = jsonArray.getJSONObject(i);
                // A missing name, fileName or data becomes an empty string, and empty data decodes
                // to zero bytes.
                writePart(out, "name=\"" + file.optString("name") + "\"; filename=\"" + file.optString("fileName") + "\"",
                        "application/octet-stream", Base64.decode(file.optString("data"), Base64.DEFAULT));
            }
            // The closing delimiter is the boundary with two extra dashes, written after all
            // parts.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A malformed jsonArray entry or invalid base64 lands here, and no body is sent.
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Writes one part: delimiter, Content-Disposition line, optional Content-Type line, a blank
     * line, the raw bytes and a trailing CRLF; a null type omits the Content-Type line, as for
     * text fields.
     */
    private void writePart(ByteArrayOutputStream out, String disposition, String type, byte[] data) throws IOException {
        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\nContent-Disposition: form-data; ").append(disposition).append("\r\n");
        if (type != null)
            head.append("Content-Type: ").append(type).append("\r\n");
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Each response is wrapped as a success, with cache headers taken from the response
        // itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley's default delivery calls this on the main thread.
        listener.onResponse(response);
    }
}
