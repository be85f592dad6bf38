/*
 * Holds decoded bitmaps keyed by URL for Volley's ImageLoader, which checks getBitmap before
 * fetching an image and calls putBitmap after decoding one.
 */
package app.cert.handler;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import kbli.mobile.common.plugin.Multipart.MySingleton;

/**
 * Volley 이미지 캐쉬 관리
 */
public class BitmapLruCache implements ImageLoader.ImageCache {

    public final MySingleton singleton;
    private final LruCache<String, Bitmap> cache;


    public BitmapLruCache(MySingleton singleton) {
        this.singleton = singleton;
        // There is no sizeOf override, so the limit of 20 counts entries rather than bytes, and a
        // 21st bitmap evicts the least recently used one.
        cache = new LruCache<String, Bitmap>(20);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bmp) {
        cache.put(url, bmp);
    }
}
