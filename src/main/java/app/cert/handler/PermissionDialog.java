/*
 * Handles a permission request result. When every requested permission is granted it moves
 * MainActivity to state 0. Otherwise it shows a non-cancelable alert whose two buttons are handled
 * by separate listeners, each given this object. The string and flag callbacks do nothing.
 */
package app.cert.handler;

import kr.co.ralreMex.MainActivity;

import org.apache.cordova.camera.FileHelper;

public class PermissionDialog implements ResultCallback {

    public final MainActivity activity;

    public PermissionDialog(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStringResult(String location, boolean b) {

    }

    @Override
    public void onFlagResult(String accuracy, boolean hasAccuracy) {

    }

    @Override
    public void onListResult(String[] permissions, boolean[] listMatch) {
        boolean flag = true;
        // listMatch must be at least as long as permissions; an empty permissions array counts as
        // all granted and proceeds.
        for (int i = 0; i < permissions.length; i++) {
            if (!listMatch[i]) {
                flag = false;
                break;
            }
        }
        if (flag) {
            // go to next step
            MainActivity.goToState(activity, 0);
        } else {
            String msg = activity.getAppTitle() + FileHelper.iiIIIIIIIi("");
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(activity);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(FileHelper.iiIIIIIIIi(""), new PermissionDialogClickListener(this));
            alertDialog.setNegativeButton(FileHelper.iiIIIIIIIi(""), new TitledMinLengthListener(this));
            // Not cancelable, so the user can only leave the dialog through one of its two
            // buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
