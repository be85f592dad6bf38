/*
 * Confirm button handler that closes the confirmation dialog first, then asks the activity's
 * storage to request permissions for its saved data, and resets the activity state to 0 only if
 * that call returns true.
 */
package app.cert.handler;

import android.view.View;

import kr.co.ralreMex.MainActivity;

/**
 * 확인 창 확인 버튼 선택 리스너
 */

public class MainDialogClickListener implements View.OnClickListener {


    public final MainActivity activity;

    public MainDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {

        // 확인창 닫기
        MainActivity.getConfirmDialog(activity).dismiss();

        if (MainActivity.getStorage(activity).requestPermissions(MainActivity.getSaveData(activity))) {
            MainActivity.setState(activity, 0);
        }
    }
}
