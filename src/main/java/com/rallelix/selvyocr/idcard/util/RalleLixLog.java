/*
 * Debug and error wrappers over android.util.Log that share one build flag check, so call sites
 * need no guard of their own.
 */
package com.rallelix.selvyocr.idcard.util;

import android.util.Log;

/**
 * OCR 모듈 로그 (BuildInfo.ENABLE_LOG 일 때만 출력)
 */
public class RalleLixLog {
    public static void d(String tag, String msg) {
        if (BuildInfo.ENABLE_LOG)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (BuildInfo.ENABLE_LOG)
            Log.e(tag, msg);
    }
}
