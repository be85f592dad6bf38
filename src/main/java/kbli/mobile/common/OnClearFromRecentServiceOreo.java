/*
 * Runs the same service in the foreground on API 26 and later: it posts a minimal notification on
 * a low-importance channel, then defers to the parent's start handling.
 */
package kbli.mobile.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import kr.co.ralreMex.R;

/**
 * Android 8 이상: 포그라운드 서비스로 시작
 */
public class OnClearFromRecentServiceOreo extends OnClearFromRecentService {
    private static final String channelId = "clear_from_recent";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // API 26 needs a channel before posting; creating one that already exists with this id
        // does nothing, so repeated starts are allowed.
        nm.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
        Notification notification = new Notification.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .build();
        // Id 123456 is one of the ids the parent's onTaskRemoved cancels, so the notification goes
        // away with the task.
        startForeground(123456, notification);
        return super.onStartCommand(intent, flags, startId);
    }
}
