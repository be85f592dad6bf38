/*
 * Checks several smaller plug-ins through their Cordova execute calls on an activity with a web
 * view: the common plug-in's app link and call watching, a custom alert, the PKI plug-in's server
 * answer, a messaging share and a PDF download. Network answers come from a Loopback server opened
 * per test with one content type and body, then closed by try-with-resources. Each test reads the
 * plug-in's answer from Host.Callback or, where the plug-in opens something, from Robolectric's
 * record of started activities and dialogs.
 */
package kbli.mobile.common.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.callgate.launcher.LauncherLinker;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.Loopback;
import kr.co.ralreMex.MainActivity;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ShellPluginsTest {
    @Test
    public void commonPluginOpensTheAppLinkWhenTheAppIsMissing() throws Exception {
        MainActivity activity = Host.withWebView();
        Host.Callback callback = new Host.Callback();
        // execute answers true, yet with the app absent it starts an activity instead of calling
        // back, so no result is recorded.
        assertTrue(Host.plugin(activity, "CommonPlugin").execute("", new JSONArray("[{}]"), callback));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertTrue(callback.results.isEmpty());
    }

    @Test
    public void callgateStartReportsAndWatchesIncomingCalls() throws Exception {
        MainActivity activity = Host.withWebView();
        CommonPlugin plugin = Host.plugin(activity, "CommonPlugin");
        Host.Callback callback = new Host.Callback();
        plugin.execute("", new JSONArray("[{}]"), callback);
        // Overlay permission is granted only after execute, so the OK result must come from
        // onActivityResult with request code 10020 and -1, which is RESULT_OK, not from execute.
        ShadowSettings.setCanDrawOverlays(true);
        plugin.onActivityResult(10020, -1, null);
        assertEquals(PluginResult.Status.OK.ordinal(), Host.await(callback).getStatus());
        // The linker field is private, so reflection reads it to check that the ringing state set
        // next reaches its store.
        Field linker = CommonPlugin.class.getDeclaredField("launcherLinker");
        linker.setAccessible(true);
        LauncherLinker launcher = (LauncherLinker) linker.get(plugin);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0212345678");
        // Idling delivers the call-state change to listeners on the main looper before hasRung is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.store.hasRung());
    }

    @Test
    public void customPluginShowsTheMessage() throws Exception {
        MainActivity activity = Host.withWebView();
        Host.Callback callback = new Host.Callback();
        Host.plugin(activity, "CustomPlugin").execute("alert", new JSONArray("[\"hello\"]"), callback);
        assertEquals(PluginResult.Status.OK.ordinal(), Host.await(callback).getStatus());
        // The message is read back from the last alert dialog that Robolectric recorded.
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pkiPluginStopsReadingTheAnswerInTheHiddenCharset() throws Exception {
        MainActivity activity = Host.withWebView();
        try (Loopback server = new Loopback("text/plain", "line-of-answer".getBytes())) {
            Host.Callback callback = new Host.Callback();
            // The arguments are an options object with op "list", followed by the loopback URL the
            // plug-in reads its answer from.
            JSONArray args = new JSONArray().put(new JSONObject().put("op", "list")).put(server.url("/pki"));
            Host.plugin(activity, "PKIPlugin").execute("", args, callback);
            // the answer's charset name is a hidden string, so the answer cannot be read
            PluginResult result = Host.await(callback);
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            // The message is also the assertion's failure text, so an unexpected answer shows
            // exactly what the plug-in reported.
            assertTrue(result.getMessage(), result.getMessage().contains("UnsupportedEncodingException"));
        }
    }

    @Test
    public void kakaoLinkFailsWithoutKakaoTalk() throws Exception {
        MainActivity activity = Host.withWebView();
        Host.Callback callback = new Host.Callback();
        // The messaging app is not installed on the Robolectric device, so the plug-in must answer
        // ERROR with a message naming the app.
        Host.plugin(activity, "KakaoLinkPlugin").execute("", new JSONArray("[\"123\",\"{}\"]"), callback);
        PluginResult result = Host.await(callback);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertTrue(result.getMessage().contains("KakaoTalk"));
    }

    @Test
    public void pdfViewerDownloadsAndOpensTheFile() throws Exception {
        MainActivity activity = Host.withWebView();
        byte[] pdf = "%PDF-1.4 test".getBytes();
        try (Loopback server = new Loopback("application/pdf", pdf)) {
            Host.Callback callback = new Host.Callback();
            Host.plugin(activity, "PDFViewerPlugin").execute("", new JSONArray().put(server.url("/doc.pdf")), callback);
            PluginResult result = Host.await(callback);
            assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
            // The result string is a local file path, and its length must equal the served byte
            // count, so the whole download was written.
            assertEquals(pdf.length, new java.io.File(result.getStrMessage()).length());
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals("application/pdf", view.getType());
            // The viewer intent carries the PDF MIME type and a content URI instead of the raw
            // path that the callback returned.
            assertEquals("content", view.getData().getScheme());
        }
    }
}
