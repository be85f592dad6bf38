package com.sollarex.sdks.lib.trace;

import android.content.Context;
import android.text.TextUtils;

import com.sollarex.sdks.lib.common.MoleculeConstants;
import com.sollarex.sdks.lib.utils.MoleLog;

/**
 * Notes crashes that pass through the SDK's package, then hands them to the handler that was there
 * before. Registering twice does nothing. Nothing is uploaded while there is no trace url.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void register(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof ExceptionHandler))
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        for (StackTraceElement element : e.getStackTrace())
            if (element.getClassName().startsWith(MoleculeConstants.TRACE_PACKAGE)) {
                if (TextUtils.isEmpty(MoleculeConstants.getTraceUrl()))
                    MoleLog.e("crash in the SDK: " + e);
                break;
            }
        if (previous != null)
            previous.uncaughtException(thread, e);
    }
}
