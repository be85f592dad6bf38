/*
 * Drives the FIDO plug-in through the ProcessActivity that its action starts, with an in-process
 * link app and an unreachable server in place of real ones. startProcess() runs the plug-in and
 * builds the started activity without creating it, so a test can install the link app or change
 * the server URL first. installLinkApp() registers the link app's package and binds both service
 * intents to in-process binders. finishInto() hands the finished activity's result back to the
 * plug-in and reads what the plug-in tells the page.
 */
package kbli.mobile.common.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fennetra.fidolib.network.KFTCIncomingService;
import com.module.fennetra.fido.FIDOConfig;
import com.module.fennetra.fido.ProcessActivity;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.FidoLinkApp;

/** FIDO from the plug-in: ProcessActivity, the link app exchange and the server exchange. */
@RunWith(RobolectricTestRunner.class)
public class FidoPluginTest {
    MainActivity activity;
    FidoPlugin plugin;
    /**
     * One callback per test instance, shared by startProcess and finishInto, so finishInto awaits
     * the answer to the very execute call that startProcess made.
     */
    Host.Callback callback = new Host.Callback();

    /** Runs the plug-in's action and gives back the ProcessActivity its intent starts. */
    ActivityController<ProcessActivity> startProcess() throws Exception {
        return startProcess(null);
    }

    /** With an action code: the intent's keys are emptied strings, so the code goes under the one key "". */
    ActivityController<ProcessActivity> startProcess(Integer actionCode) throws Exception {
        activity = Host.withWebView();
        plugin = Host.plugin(activity, "FidoPlugin");
        plugin.execute("", new JSONArray("[{\"\":10}]"), callback);
        // The plug-in starts ProcessActivity for a result instead of answering at once, so the
        // next started-for-result intent is the one to build.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ProcessActivity.class.getName(), intent.getComponent().getClassName());
        if (actionCode != null)
            intent.putExtra("", actionCode);
        // Only the controller is built; callers call setup() once they have prepared the device.
        return Robolectric.buildActivity(ProcessActivity.class, intent);
    }

    /** Puts the link app on the device, reachable the way the SDK binds to it. */
    FidoLinkApp installLinkApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = FidoLinkApp.PACKAGE;
        // Registers the link app's package so that a package lookup finds it.
        shadowOf(activity.getPackageManager()).installPackage(info);
        FidoLinkApp linkApp = new FidoLinkApp(activity.getApplication());
        // Binding the link app's service intent hands back linkApp's binder in process, under a
        // component name made up for the test.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("org.kftc.fido.finance.service").setPackage(FidoLinkApp.PACKAGE),
                new ComponentName(FidoLinkApp.PACKAGE, "LinkService"), linkApp.binder());
        // The app's own incoming service is bound as well, and it answers with the binder that a
        // Robolectric-built KFTCIncomingService returns from onBind.
        Intent incoming = new Intent("org.kftc.finance.library.service").setPackage(activity.getPackageName());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(incoming,
                new ComponentName(activity, KFTCIncomingService.class),
                Robolectric.buildService(KFTCIncomingService.class).create().get().onBind(incoming));
        return linkApp;
    }

    PluginResult finishInto(ProcessActivity process) throws Exception {
        assertTrue(process.isFinishing());
        // Passes the activity's result code and intent to the plug-in under request code 10002, as
        // the framework would on return, then waits for the page's answer.
        plugin.onActivityResult(10002, shadowOf(process).getResultCode(), shadowOf(process).getResultIntent());
        return Host.await(callback);
    }

    @Test
    public void missingLinkAppIsReportedToThePage() throws Exception {
        // No link app is installed, so setup() alone finishes the activity with RESULT_OK and
        // "-5001" under the empty extra key. The plug-in still turns this into ERROR.
        ProcessActivity process = startProcess().setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
        assertEquals("-5001", shadowOf(process).getResultIntent().getStringExtra(""));
        assertEquals(PluginResult.Status.ERROR.ordinal(), finishInto(process).getStatus());
    }

    @Test
    public void deviceIdComesFromTheLinkAppAndBackCancels() throws Exception {
        ActivityController<ProcessActivity> controller = startProcess();
        // Installed after startProcess but before setup(), so the package and bindings already
        // exist when ProcessActivity is created.
        FidoLinkApp linkApp = installLinkApp();
        ProcessActivity process = controller.setup().get();
        // Idling lets the posted service answers land before the device ID is read.
        ShadowLooper.idleMainLooper();
        assertEquals(linkApp.getDeviceId(), ProcessActivity.getDeviceId(process));
        process.onBackPressed();
        // Back press gives result code -2, not RESULT_CANCELED (0), and the plug-in reports ERROR
        // for it.
        assertEquals(-2, shadowOf(process).getResultCode());
        assertEquals(PluginResult.Status.ERROR.ordinal(), finishInto(process).getStatus());
    }

    @Test
    public void registrationThatCannotReachTheServerEndsInError() throws Exception {
        ActivityController<ProcessActivity> controller = startProcess(10);
        installLinkApp();
        String serverUrl = FIDOConfig.serverUrl;
        // Nothing listens on port 1 of the loopback address. The static field is put back in
        // finally so that later tests see the configured URL.
        FIDOConfig.serverUrl = "http://127.0.0.1:1";
        try {
            ProcessActivity process = controller.setup().get();
            // Polls up to 100 rounds of 20 ms, about 2 seconds, for the activity to finish after
            // the failed request. The code below is still RESULT_OK, so the plug-in must reach
            // ERROR from the result intent rather than from the code.
            for (int i = 0; i < 100 && !process.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
            assertEquals(PluginResult.Status.ERROR.ordinal(), finishInto(process).getStatus());
        } finally {
            FIDOConfig.serverUrl = serverUrl;
        }
    }
}
