/*
 * Dialog click handler that closes the screen held by a CommonBaseActivity when any button of the
 * dialog is pressed.
 */
package app.cert.handler;

import android.content.DialogInterface;

import kbli.mobile.common.CommonBaseActivity;

public class ActivityFinishListener implements DialogInterface.OnClickListener {
    public final CommonBaseActivity activity;

    public ActivityFinishListener(CommonBaseActivity commonBaseActivity) {
        this.activity = commonBaseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so every button ends in finish() on the wrapped activity's
        // own activity field.
        this.activity.activity.finish();
    }
}
