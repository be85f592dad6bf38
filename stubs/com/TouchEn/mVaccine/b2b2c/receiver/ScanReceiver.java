// Stand-in for the mVaccine scanner SDK's ScanReceiver: the scanner's broadcasts need no answer on a clean device.
package com.TouchEn.mVaccine.b2b2c.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) { }
}
