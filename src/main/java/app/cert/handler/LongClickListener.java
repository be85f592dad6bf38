/*
 * Long-press handler that opens the activity's choice dialog.
 */
package app.cert.handler;

import android.view.View;

import kbli.mobile.common.CommonBaseActivity;

/*
 * 롱클릭시
 */
public class LongClickListener implements View.OnLongClickListener {
    public final CommonBaseActivity activity;

    public LongClickListener(CommonBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showChoiceDialog();
        // Returning false leaves the long click unconsumed, so other handling of the event, such
        // as a context menu, can still run.
        return false;
    }
}
