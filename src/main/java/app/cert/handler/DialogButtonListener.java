package app.cert.handler;

import android.content.DialogInterface;

import kr.co.ralreMex.MainActivity;

public class DialogButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DialogButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (MainActivity.isWebLoadEnabled(activity)) {
            MainActivity.startScan(activity);
        } else {
            MainActivity.goToState(activity, activity.next(0));
        }
    }
}
