/*
 * Lazily creates one process-wide Volley request queue with an ImageLoader on top of it.
 * getInstance is synchronized, so concurrent first calls still build only one instance.
 */
package kbli.mobile.common.plugin.Multipart;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import app.cert.handler.BitmapLruCache;

/**
 * Volley 요청 큐와 이미지 로더
 */
public class MySingleton {
    private static MySingleton instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private MySingleton(Context context) {
        // The application context keeps the long-lived queue from holding on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new BitmapLruCache(this));
    }

    public static synchronized MySingleton getInstance(Context context) {
        // Only the first call's context is used; later calls ignore their argument.
        if (instance == null)
            instance = new MySingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /**
     * Both helpers return their input unchanged.
     */
    public static String xorString(String s) { return s; }

    public static String decode(String s) { return s; }
}
