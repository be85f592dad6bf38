/*
 * Dialog button handler that opens an activity through a URI ending in this app's package name and
 * waits for its result.
 */
package app.cert.handler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kbli.mobile.common.plugin.pki.CertificateInfo;

/**
 * 권한 다이얼로그 클릭 리스너
 */
public class PermissionDialogClickListener implements DialogInterface.OnClickListener {

    public final PermissionDialog host;


    public PermissionDialogClickListener(PermissionDialog host) {
        this.host = host;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(CertificateInfo.decode(""));
        intent.setData(Uri.parse(TextDecoder.decode("") + host.activity.getPackageName()));
        // The result comes back to the host activity's onActivityResult with request code 101010.
        host.activity.startActivityForResult(intent, 101010);
    }
}
