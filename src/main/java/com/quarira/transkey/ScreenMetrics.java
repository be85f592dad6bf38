/*
 * Caches the display size, density and dpi from the context given to init. load and measure just
 * run refresh again, and the getters return the cached values until the next refresh. init must
 * come first, because refresh and the configuration checks use the stored context.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 화면 크기와 밀도
 */
public class ScreenMetrics {
    private Context context;
    public int width, height, screenHeight, dpi, screenSizeLevel;
    private float density;

    public void init(Context context) {
        this.context = context;
        refresh();
    }

    public void load(Context context) {
        init(context);
    }

    public void refresh() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = screenHeight = metrics.heightPixels;
        dpi = metrics.densityDpi;
        density = metrics.density;
        // The diagonal in inches, rounded. 1080x1920 px at 440 dpi on both axes gives about 5.0,
        // so 5.
        screenSizeLevel = (int) Math.round(Math.hypot(width / metrics.xdpi, height / metrics.ydpi));
    }

    public void measure() {
        refresh();
    }

    /** 밀도 등급: 0 ldpi, 1 mdpi, 2 hdpi, 3 xhdpi, 4 xxhdpi 이상 */
    public int getDpiLevel() {
        // For example, 480 dpi gives 4 and 160 dpi gives 1.
        return dpi <= 120 ? 0 : dpi <= 160 ? 1 : dpi <= 240 ? 2 : dpi <= 320 ? 3 : 4;
    }

    /** mdpi 대비 배율 */
    public float getScaleFactor() {
        return density;
    }

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    public float getDensity() { return density; }

    /** 기준 너비 360dp 대비 화면 너비의 비율 */
    public float getScaleRate() { return width / density / 360f; }

    public boolean isPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLargeScreen() {
        // Compares the masked size bits with LARGE, so both large and xlarge count.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
