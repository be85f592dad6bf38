/*
 * Converts dp to pixels and hands out increasing ids.
 */
package com.sollarex.sdks.lib.utils;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

public class TGInternalUtils {
    /**
     * Seeded with the clock in ms, then raised by one atomically on each call.
     */
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    public static int asIntPixels(float dp, Context context) {
        // Adding 0.5 rounds the result: 10 dp at density 2.75 is 27.5, and plus 0.5 that gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A new positive id on every call. */
    public static long generateUniqueId() {
        return lastId.incrementAndGet();
    }
}
