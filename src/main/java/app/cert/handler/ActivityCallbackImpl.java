package app.cert.handler;

import android.app.AlertDialog;

import kr.co.ralreMex.MainActivity;
import kr.co.ralreMex.R;

/**
 * 앱 업데이트 확인 결과 처리
 */
public class ActivityCallbackImpl implements UpdateCheckCallback {
    public final MainActivity activity;

    public ActivityCallbackImpl(MainActivity activity) {
        this.activity = activity;
    }

    // 최신 버전: 다음 단계로
    @Override
    public void onReset() {
        MainActivity.goToState(activity, activity.next(3));
    }

    // 새 버전이 있으면 스토어로 안내
    @Override
    public void onResult(boolean success, String status, String errorSource) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.alert_text_appupdate) + " " + status)
                .setPositiveButton(android.R.string.ok, new StoreClickListener(this))
                .setCancelable(false)
                .show();
    }

    // 확인 실패: 알린 뒤 다음 단계로
    @Override
    public void onFailure() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.alert_text_appupdate_fail)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
                .setCancelable(false)
                .show();
    }
}
