/*
 * Started service that waits for the app's task to be swiped from recents, then cancels two
 * notifications and stops itself.
 */
package kbli.mobile.common;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 최근 앱 목록에서 지워지면 알림을 지우고 끝나는 서비스
 */
public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; it only works as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted if the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 123456 is also the id the Oreo subclass gives its foreground notification.
        nm.cancel(12345);
        nm.cancel(123456);
        stopSelf();
    }
}
