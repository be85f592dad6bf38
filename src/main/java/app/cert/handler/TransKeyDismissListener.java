package app.cert.handler;

import android.content.DialogInterface;

import com.softforum.xecure.transkey.TransKeyUtil;

public class TransKeyDismissListener implements DialogInterface.OnClickListener {

    public final ErrorDialogTask owner;

    public TransKeyDismissListener(ErrorDialogTask errorDialogTask) {
        this.owner = errorDialogTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.loadUrl(TransKeyUtil.iiIIIIIIIi(""));
    }
}
