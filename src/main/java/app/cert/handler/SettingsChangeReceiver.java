/*
 * Broadcast receiver that waits for a secure setting to become enabled, then unregisters itself
 * and runs a script in MainActivity.
 */
package app.cert.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import de.appplant.cordova.plugin.notification.Options;

import kr.co.ralreMex.MainActivity;

import org.apache.cordova.camera.FileHelper;

/**
 * 설정 상태변경에 대한 리시버 콜백
 */
public class SettingsChangeReceiver extends BroadcastReceiver {
    public final MainActivity activity;


    public SettingsChangeReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The mode extra defaults to 0, and only mode 2 leads to reading the setting; a missing
        // setting also counts as 0, which means disabled.
        int mode = intent.getIntExtra(Options.iiIIIIIIIi(""), 0);
        boolean isEnabled = false;

        if (mode == 2) {
            isEnabled = (Settings.Secure.getInt(activity.getContentResolver(), FileHelper.iiIIIIIIIi(""), 0) == 1);
        }

        // 리시버 해제 후 스크립트 실행
        if (isEnabled == true) {
            // Unregistering before running the script means a later broadcast cannot run it a
            // second time.
            activity.unregisterReceiver(MainActivity.getSettingsReceiver(activity));
            MainActivity.executeScript(activity, activity.getScriptPrefix() + Options.iiIIIIIIIi(""));
        }
    }
}
