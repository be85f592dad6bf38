/*
 * Holds process-wide static settings for the keypad package, plus a debug-only helper that writes
 * Java and native heap figures to the log.
 */
package com.quarira.transkey;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

public class Global {
	public static final String majorVersion = "";
	public static final String minorVersion = "";
	public static final String patchVersion = "";

    /**
     * When false, memoryStatusPrint returns without logging anything; it is a mutable static, so
     * any caller can switch logging on or off at run time.
     */
    public static boolean debug = false;

    public static final int HMAC_ALGORITHM = 0;

    public static int useModule;

    public static int CMVP_MODULE_SUPPORT_MODE;

    public Global() {
    }

    /**
     * Logs free, maximum and total Java heap bytes, native free bytes, and native allocated and
     * total size in megabytes, then a used/maximum pair; the division by 1048576 truncates, e.g.
     * 3670016 bytes logs as 3.
     */
    public static void memoryStatusPrint(Context context) {
        if (Global.debug) {
            //java heap영역 현재 free 크기
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + Runtime.getRuntime().freeMemory());
            //java heap영역 최대 크기
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + Runtime.getRuntime().maxMemory());
            //java heap영역 현재 전체 크기
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + Runtime.getRuntime().totalMemory());

            //native heap영역 현재 free 크기
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + Debug.getNativeHeapFreeSize());
            //native heap영역 할당된 크기(MB)
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + Debug.getNativeHeapAllocatedSize() / 1048576L);
            //native heap영역 전체 크기(MB)
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + Debug.getNativeHeapSize() / 1048576L);

            //현재 사용중인 힙 크기
            long lNowHeap = Debug.getNativeHeapAllocatedSize();
            //최대 힙 크기
            long lMaxHeap = 0;
            // Below API 11 the maximum comes from ActivityManager.getMemoryClass, which reports
            // megabytes, while the current value stays the native allocated byte count; from API
            // 11 on, both values are Java runtime byte counts.
            if (Build.VERSION.SDK_INT < 11) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(PopupWindows.decrypt(""));
                lMaxHeap = activityManager.getMemoryClass();    // 힙사이즈 최대값
            } else {
                lMaxHeap = Runtime.getRuntime().totalMemory();
                // Used Java heap is total minus free; e.g. total 16000000 and free 4000000 give a
                // logged pair of 12000000 and 16000000.
                lNowHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            }

            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt("") + lNowHeap + PopupWindows.decrypt("") + lMaxHeap);
            Log.d(PopupWindows.decrypt(""), PopupWindows.decrypt(""));
        }
    }
}
