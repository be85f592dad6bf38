package app.cert.handler;

import android.content.DialogInterface;

import kr.co.ralreMex.MainActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final ActivityCallbackImpl owner;

    public ConfirmClickListener(ActivityCallbackImpl activityCallbackImpl) {
        this.owner = activityCallbackImpl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.goToState(owner.activity, owner.activity.next(3));
    }
}
