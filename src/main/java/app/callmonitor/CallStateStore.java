package app.callmonitor;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Holds the number of the last incoming call and whether the phone rang, and registers the listener that fills it.
 */
public class CallStateStore {
    private static String lastNumber;
    private String number;
    private boolean ringing;

    public static void setNumber(CallStateStore store, String number) {
        store.number = number;
        if (number != null && !number.isEmpty())
            lastNumber = number;
    }

    public static void setFlag(CallStateStore store, boolean ringing) { store.ringing = ringing; }

    public static String incomingNumber() { return lastNumber; }

    public boolean hasRung() { return ringing; }

    public void register(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            tm.registerTelephonyCallback(context.getMainExecutor(), new TelephonyCallStateCallback(this));
        else
            tm.listen(new PhoneCallStateReceiver(this), PhoneStateListener.LISTEN_CALL_STATE);
    }
}
