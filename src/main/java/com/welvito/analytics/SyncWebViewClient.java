/*
 * A WebViewClient that fetches the first intercepted resource itself with OkHttp, adding headers
 * that carry ParameterManager's ad id and maId, and passes every later request to default
 * handling. The two-argument constructor also enables JavaScript and exposes a MoleculeAgentBridge
 * to pages under the name "MoleculeAgent".
 */
package com.welvito.analytics;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SyncWebViewClient extends WebViewClient {
    private boolean isChecked = false;
    /**
     * Copied once at construction. Ids that ParameterManager obtains afterwards never reach this
     * client, and the header value is whatever was set then, null included.
     */
    private String adId = ParameterManager.adId;
    private String maId = ParameterManager.maId;

    public SyncWebViewClient() {
        super();
    }
    public SyncWebViewClient(Activity activity, WebView webView) {
        super();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MoleculeAgentBridge(activity), "MoleculeAgent");
    }

    private Map<String,String> getCustomHeaders()
    {
        Map<String,String> headers= new HashMap<String,String>();
        String adId = this.adId;
        String maId = this.maId;
        headers.put("wpaid", adId);
        headers.put("maId", maId);
        return headers;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only the first request, across both overloads, is fetched here. The flag is tested and
        // set under the lock, so two threads cannot both take it.
        synchronized (this) {
            if(isChecked == true) {
                return super.shouldInterceptRequest(view, request);
            }

            isChecked = true;
        }
        String url = request.getUrl().toString();

        return getNewResponse(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        synchronized (this) {
            if(isChecked == true) {
                return super.shouldInterceptRequest(view, url);
            }

            isChecked = true;
        }

        return getNewResponse(url);
    }

    /**
     * Performs a blocking call. The MIME type comes from the response's Content-Type, or is null
     * when none is given. The encoding is its charset, or "utf-8" when no charset is given. On an
     * IOException it returns null, which leaves WebView to load the resource itself.
     */
    private WebResourceResponse getNewResponse(String url) {
        try {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url.trim())
                    .addHeader("wpaid", adId)
                    .addHeader("maid", maId)
                    .build();

            Response response = httpClient.newCall(request).execute();

            MediaType contentType = response.body().contentType();
            String mimeType = contentType != null ? contentType.type() + "/" + contentType.subtype() : null;
            String encoding = contentType != null && contentType.charset() != null ? contentType.charset().name() : "utf-8";
            return new WebResourceResponse(mimeType, encoding, response.body().byteStream());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
