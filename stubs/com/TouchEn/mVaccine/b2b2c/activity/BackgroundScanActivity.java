// Stand-in for the mVaccine malware scanner's activity: answers as a clean device would (result 1000, no threat) and finishes.
package com.TouchEn.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.os.Bundle;

public class BackgroundScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(1000);
        finish();
    }
}
