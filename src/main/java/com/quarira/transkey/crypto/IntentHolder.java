/*
 * Keeps one process-wide result code and Intent that any caller can set and later read. The
 * instance is created eagerly, and the accessors aren't synchronized.
 */
package com.quarira.transkey.crypto;

import android.app.Activity;
import android.content.Intent;

/**
 * Singleton holding a result code and an Intent.
 */
public class IntentHolder
{
    private static IntentHolder instance = new IntentHolder();

    /**
     * Starts as RESULT_CANCELED, so a read before any set reports cancellation. reset restores
     * this value and clears the Intent.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    private Intent intent = null;

    private IntentHolder()
    {

    }

    public static IntentHolder getInstance()
    {
        return instance;
    }

    public int getResultCode()
    {
        return resultCode;
    }

    public Intent getIntent()
    {
        return intent;
    }

    public void reset()
    {
        this.resultCode = Activity.RESULT_CANCELED;
        this.intent = null;
    }

    public void setIntent(final Intent intent)
    {
        this.intent = intent;
    }

    public void setResultCode(final int resultCode)
    {
        this.resultCode = resultCode;
    }

}
