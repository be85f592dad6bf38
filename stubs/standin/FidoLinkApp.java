// Stand-in for the FIDO link app (org.kftc.fido.lnk.lnk_app), a separate app on the device: the
// binder of its bound service (binder()) takes the SDK's request bundles and answers a device-id request (401) with this
// device's id, version and authentication methods (402); any other request gets the error reply
// (1000, "-9999": not supported here). Answers go to the calling app's incoming service.
package standin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.UUID;

public class FidoLinkApp {
    public static final String PACKAGE = "org.kftc.fido.lnk.lnk_app";
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");
    private final Messenger inbound = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle request = msg.getData();
            Bundle reply = new Bundle();
            if (request.getInt("DATA_KEY_CODE") == 401) {
                reply.putInt("DATA_KEY_CODE", 402);
                reply.putString("DATA_KEY_DEVICE_ID", deviceId);
                reply.putString("DATA_KEY_VERSION", "0107");
                reply.putStringArray("DATA_KEY_AUTH_TECH_LIST", new String[]{"fingerprint", "pin"});
            } else {
                reply.putInt("DATA_KEY_CODE", 1000);
                reply.putString("DATA_KEY_ERROR_CODE", "-9999");
            }
            answer(reply);
        }
    });
    private final Context context;

    /** The link app as seen from the app of this context, which gets its answers. */
    public FidoLinkApp(Context context) {
        this.context = context;
    }

    public IBinder binder() {
        return inbound.getBinder();
    }

    public String getDeviceId() {
        return deviceId;
    }

    private void answer(Bundle reply) {
        context.bindService(new Intent("org.kftc.finance.library.service").setPackage(context.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Message message = Message.obtain();
                message.setData(reply);
                try {
                    new Messenger(service).send(message);
                } catch (RemoteException ignored) {
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
    }
}
