package app.cert.handler;

import android.content.DialogInterface;

/**
 * 권한 거부 시 앱 종료
 */
public class TitledMinLengthListener implements DialogInterface.OnClickListener {
    public final PermissionDialog host;

    public TitledMinLengthListener(PermissionDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.activity.finish();
    }
}
