/*
 * Handles call-state changes through the newer TelephonyCallback API and logs each new state. When
 * the phone rings, the store's incoming number is written back into it and its flag is set to
 * true.
 */
package app.callmonitor;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.callgate.util.CallgateLog;

/**
 * TelephonyCallback that records the incoming number held by CallStateStore when the phone starts ringing.
 */
public class TelephonyCallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

    public final CallStateStore store;

    public TelephonyCallStateCallback(CallStateStore store) {
        this.store = store;
    }

    @Override
    public void onCallStateChanged(int state) {
        CallgateLog.e(TextDecoder.decode(""), MessageDecoder.decode("") + state);
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            // This callback receives no phone number, so the number comes from
            // CallStateStore.incomingNumber(). That means it is whatever value the store already
            // holds when ringing begins.
            CallgateLog.e(TextDecoder.decode(""), MessageDecoder.decode("") + CallStateStore.incomingNumber());
            CallStateStore.setNumber(store, CallStateStore.incomingNumber());
            CallStateStore.setFlag(store, true);
        }
    }
}
