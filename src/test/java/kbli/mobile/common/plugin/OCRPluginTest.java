package kbli.mobile.common.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.module.selvyocr.idcard.SelvyOCRActivity;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** ID-card OCR from the plug-in: the camera activity checks the engine's licence first. */
@RunWith(RobolectricTestRunner.class)
public class OCRPluginTest {
    @Test
    public void ocrActivityStopsAtTheRefusedLicence() throws Exception {
        MainActivity activity = Host.withWebView();
        // the feature the plug-in asks the device for is named by a hidden string
        shadowOf(activity.getPackageManager()).setSystemFeature("", true);
        OCRPlugin plugin = Host.plugin(activity, "OCRPlugin");
        Host.Callback callback = new Host.Callback();
        plugin.execute("", new JSONArray(), callback);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelvyOCRActivity.class.getName(), intent.getComponent().getClassName());
        // a finish() in onCreate skips onStart and onResume on the device; Robolectric stops there only when told
        SelvyOCRActivity ocr = Robolectric.buildActivity(SelvyOCRActivity.class, intent).create().get();
        assertTrue(ocr.isFinishing());
        assertEquals("License expired!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ocr).getResultCode());
        plugin.onActivityResult(10001, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        assertEquals(PluginResult.Status.ERROR.ordinal(), Host.await(callback).getStatus());
    }

    @Test
    public void withoutTheFeatureNothingStarts() throws Exception {
        MainActivity activity = Host.withWebView();
        Host.<OCRPlugin>plugin(activity, "OCRPlugin").execute("", new JSONArray(), new Host.Callback());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
