/*
 * Bound service whose Messenger receives bundles and hands each one to a static LinkCallback.
 * onBind returns the binder of a single Messenger, and IncomingHandler forwards every message's
 * data Bundle. A message that arrives before setCallback has been called is dropped. The callback
 * is static, so all instances and callers share it.
 */
package com.fennetra.fidolib.network;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.fennetra.fidolib.callback.LinkCallback;
import com.fennetra.fidolib.kftc.KFTCConst;

public class KFTCIncomingService extends Service implements KFTCConst {

    /**
     * Replaced by each setCallback call; null stops forwarding.
     */
    private static LinkCallback callback;

    public static final void setCallback(LinkCallback callback) {
        KFTCIncomingService.callback = callback;
    }

    final Messenger inBoundMessenger = new Messenger(new IncomingHandler());

    @Override
    public IBinder onBind(Intent intent) {
        return inBoundMessenger.getBinder();
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            if (callback != null) {
                callback.receiveBundleFromLinkApp(bundle);
            }
        }
    }

}
