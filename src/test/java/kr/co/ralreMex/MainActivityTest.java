/*
 * Robolectric tests that drive MainActivity's start and its later states and check what each shows
 * or starts. Most tests start through Host.start, which sets up the manifest's content providers
 * and runs the main looper once; tests that need their own launch intent call Host.startProviders
 * themselves before building the activity. A test jumps to a later state with
 * MainActivity.goToState, then runs the looper (or settle, when work leaves the main thread)
 * before reading the newest dialog through ShadowAlertDialog. A dialog's negative button is
 * expected to close the app, and its positive button to go on to the next step.
 */
package kr.co.ralreMex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.WorkManager;

import app.cert.handler.LoggingWorker;
import app.cert.handler.PrefsHelper;

import com.TouchEn.mVaccine.b2b2c.activity.BackgroundScanActivity;
import com.sollarex.sdks.MoleculeBridge;
import com.welvito.analytics.MoleculeAgentBridge;

import kbli.mobile.common.OnClearFromRecentService;
import kbli.mobile.common.OnClearFromRecentServiceOreo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs the main looper 40 times with 50 ms pauses, about two seconds in all, so that work on
     * other threads can post back and its dialogs appear. Unlike Host.await it has no result to
     * wait for, so it always takes the full time.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void startShowsIntroAndServerNotice() throws Exception {
        MainActivity activity = Host.start().get();
        TextView intro = activity.findViewById(R.id.intro_textview);
        assertTrue(intro.getText().toString().startsWith(activity.getString(R.string.intro_info_text)));
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
        // no declared permission is missing, so the start goes on to the server notice of the idle state
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        // The negative button on the notice must close the app rather than leave it waiting on the
        // intro screen.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchExtrasAreKeptForThePage() throws Exception {
        // Host.start is skipped here because it takes no launch intent, so the providers must be
        // set up by hand before the activity is built.
        Host.startProviders();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("menu", "contract");
        // The extras are kept as one JSON object of key to value: the extra menu=contract is
        // expected back as {"menu":"contract"}.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // the extra's key and the preference's name are hidden strings, so both are ""
        assertEquals("{\"menu\":\"contract\"}", PrefsHelper.getPref(activity, ""));
    }

    @Test
    public void startQueuesTheLoggingWorker() throws Exception {
        Host.startProviders();
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        // Counting before the start, rather than assuming zero, lets the test check that the start
        // adds exactly one work item with this tag.
        int before = workManager.getWorkInfosByTag(LoggingWorker.class.getName()).get().size();
        Host.start();
        assertEquals(before + 1, workManager.getWorkInfosByTag(LoggingWorker.class.getName()).get().size());
    }

    @Test
    public void startRunsTheClearFromRecentService() throws Exception {
        MainActivity activity = Host.start().get();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(OnClearFromRecentServiceOreo.class.getName(), started.getComponent().getClassName());
        // The service is built from the very intent the activity started, then given start flags 0
        // and start id 1; it must put up a foreground notification.
        ServiceController<OnClearFromRecentServiceOreo> service = Robolectric.buildService(OnClearFromRecentServiceOreo.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Removing the app's task must make the service stop itself.
        service.get().onTaskRemoved(started);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void securityCheckStopsAtTheHiddenCharsetWithAMessage() throws Exception {
        MainActivity activity = Host.start().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // State 1 runs the security check, which works off the main thread, so settle is needed
        // before its message shows.
        MainActivity.goToState(activity, 1);
        settle();
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing against the earlier notice proves the dialog read next is a new message and
        // not the notice still showing.
        assertNotSame(notice, message);
        assertTrue(message.isShowing());
        message.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeOkGoesThroughCleanScanAndUpdateCheckToTheWebView() throws Exception {
        MainActivity activity = Host.start().get();
        // The positive button on the server notice leads on to the scan, which is started for a
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundScanActivity.class.getName(), scan.getComponent().getClassName());
        // Result code 1000 is the clean answer. The test feeds it back by hand because the scan
        // activity is never really run here.
        shadowOf(activity).receiveResult(scan, 1000, null);
        settle();
        // The update check cannot succeed in the test, so the expected dialog is the
        // update-failure message. Its positive button must still carry on to the page.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_text_appupdate_fail), shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        assertNotNull(activity.getWebView());
    }

    @Test
    public void deepLinkStartHasBothPageObjects() throws Exception {
        Host.startProviders();
        // the link's scheme is a hidden string, so a link with the empty scheme is one
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(":page=a"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        // The looper is not run after goToState, so both page objects must already be registered
        // on the web view when the call returns.
        MainActivity.goToState(activity, 4);
        WebView webView = (WebView) activity.getWebView().getView();
        assertTrue(shadowOf(webView).getJavascriptInterface("Molecule") instanceof MoleculeBridge);
        assertTrue(shadowOf(webView).getJavascriptInterface("MoleculeAgent") instanceof MoleculeAgentBridge);
    }

    @Test
    public void scanThatFindsAThreatClosesTheApp() throws Exception {
        MainActivity activity = Host.start().get();
        // State 2 starts the scan for a result, which is read back at once from the shadow
        // activity.
        MainActivity.goToState(activity, 2);
        // Result code 1200, unlike the clean 1000, must close the app right away with no dialog or
        // looper run.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 1200, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressedTwiceExits() throws Exception {
        MainActivity activity = Host.withWebView();
        // The first back press only shows a toast. The second, sent with no looper run between the
        // two, must finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
