/*
 * Dialog button handler that passes every press, whatever the button index, to
 * MainActivity.onDialogConfirm for the bound activity.
 */
package app.cert.handler;

import android.content.DialogInterface;

import kr.co.ralreMex.MainActivity;

/**
 * 다이얼로그 버튼 클릭 리스너
 */
public class MainDialogOkListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;


    public MainDialogOkListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.onDialogConfirm(activity);
    }
}
