/*
 * Listens for call-state changes through the older PhoneStateListener API and logs each new state.
 * When the phone rings, the number the platform reports and a true flag are written into the
 * shared CallStateStore through its static setters.
 */
package app.callmonitor;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.callgate.util.CallgateLog;

/**
 * PhoneStateListener that records the incoming number in the store when the phone starts ringing.
 */
public class PhoneCallStateReceiver extends PhoneStateListener {

    public final CallStateStore store;

    public PhoneCallStateReceiver(CallStateStore store) {
        this.store = store;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        CallgateLog.e(StringDecoder.decode(""), MessageDecoder.decode("") + state);
        // Only the ringing state updates the store; other states are logged and nothing else
        // happens.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            CallgateLog.e(StringDecoder.decode(""), MessageDecoder.decode("") + incomingNumber);
            CallStateStore.setNumber(store, incomingNumber);
            CallStateStore.setFlag(store, true);
        }
    }
}
