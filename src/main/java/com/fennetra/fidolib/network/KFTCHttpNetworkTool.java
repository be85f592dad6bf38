package com.fennetra.fidolib.network;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts JSON to the FIDO server and answers through the caller's callback, off the main thread.
 */
public class KFTCHttpNetworkTool {
    private static KFTCHttpNetworkTool instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static synchronized KFTCHttpNetworkTool getInstance(Context context) {
        if (instance == null)
            instance = new KFTCHttpNetworkTool();
        return instance;
    }

    public void requestJson(Callback callback, String url, String json) {
        Request request;
        try {
            request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException(e.getMessage(), e));
            return;
        }
        client.newCall(request).enqueue(callback);
    }
}
