/*
 * Drives the JavaScript bridge that the app's WebView exposes as "Molecule" against a local ad
 * server on port 18651, and checks what each ad format does on screen or sends back to the page.
 * Each test books an ad built by ad() for a channel, slot and section, calls one bridge method,
 * then polls with until() while idling the main looper, because the ad arrives after the call
 * returns. Banner results come back as the last javascript: URL loaded into the page's web view.
 * The other formats are found by walking the activity's content view with find(). start() makes a
 * fresh server and activity for every test, and stop() closes the server unless a test already
 * has.
 */
package com.sollarex.sdks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.sollarex.sdks.common.TGActivity;
import com.sollarex.sdks.lib.ads.model.AdData;
import com.sollarex.sdks.lib.ads.view.BaseHtmlWebView;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.AdServer;

/** The messaging SDK from the app's web view ("Molecule" bridge), against the ad server stand-in on the port its setting names. */
@RunWith(RobolectricTestRunner.class)
public class MoleculeTest {
    AdServer ads;
    MainActivity activity;
    WebView webView;
    MoleculeBridge bridge;

    @Before
    public void start() throws Exception {
        // The port is fixed, so the server has to be closed in stop() before the next test binds
        // the same port again.
        ads = new AdServer(18651);
        activity = Host.withWebView();
        webView = (WebView) activity.getWebView().getView();
        // The bridge is taken from the shadow's registered JavaScript interfaces, so tests call
        // the very instance the page would call.
        bridge = (MoleculeBridge) shadowOf(webView).getJavascriptInterface("Molecule");
    }

    @After
    public void stop() {
        // Null after bannerReportsAnUnreachableServer, which closes the server itself and clears
        // the field so it is not closed twice.
        if (ads != null)
            ads.close();
    }

    /**
     * Builds the booked ad JSON: a 300 by 100 size, a black background at alpha 0x80 in the
     * #AARRGGBB form, a click URL, and two buttons. Only the first button's type varies: the
     * not-today modal test passes "1", and every other test passes "2", the type the close button
     * always has.
     */
    static String ad(String html, String button1Type) throws Exception {
        return new JSONObject().put(AdData.KEY_HTML, html).put(AdData.KEY_WIDTH, "300").put(AdData.KEY_HEIGHT, "100")
                .put(AdData.KEY_BG_COLOR, "#80000000").put(AdData.KEY_CLICK_URL, "https://shop.example/item")
                .put(AdData.KEY_BUTTON1, new JSONObject().put(AdData.KEY_TEXT, "today").put(AdData.KEY_TYPE, button1Type))
                .put(AdData.KEY_BUTTON2, new JSONObject().put(AdData.KEY_TEXT, "close").put(AdData.KEY_TYPE, "2")).toString();
    }

    /**
     * Polls up to 200 rounds, idling the main looper and sleeping 20 ms each, so about 4 seconds
     * plus looper work. The condition is checked once more after the loop, so a result that lands
     * in the last round still passes; otherwise the test fails with "timed out".
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    <T extends View> T find(Class<T> type, View root) {
        // Depth-first in child index order, returning the first match, so when there are two views
        // of a type the earlier child wins. A root of the asked type is returned before its
        // children are searched.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    String jsCall() {
        // Only a loaded URL beginning with javascript:molecule counts as the bridge's answer, so
        // any other page load reads as "nothing yet" to until().
        String url = shadowOf(webView).getLastLoadedUrl();
        return url != null && url.startsWith("javascript:molecule") ? url : null;
    }

    @Test
    public void bannerHtmlReachesThePage() throws Exception {
        ads.book("ch", "slot", "sec", ad("<b>banner</b>", "2"));
        bridge.moleculeBanner("ch", "sec", "slot");
        until(() -> jsCall() != null);
        // The HTML is JSON-escaped into a string literal, so the slash in </b> arrives as <\/b>.
        assertEquals("javascript:moleculeBannerSuccess(\"<b>banner<\\/b>\");", jsCall());
    }

    @Test
    public void bannerWithoutAnAdReportsNoFill() throws Exception {
        // No ad is booked for slot "empty". The test expects the fail callback with the no-ad
        // message, not the network-failure one.
        bridge.moleculeBanner("ch", "sec", "empty");
        until(() -> jsCall() != null);
        assertEquals("javascript:moleculeBannerFail(\"광고가 없습니다.\");", jsCall());
    }

    @Test
    public void bannerReportsAnUnreachableServer() throws Exception {
        // Closing the server first leaves nothing listening on the port. The bridge must report
        // this through the same fail callback, with its network-failure message.
        ads.close();
        ads = null;
        bridge.moleculeBanner("ch", "sec", "slot");
        until(() -> jsCall() != null);
        assertEquals("javascript:moleculeBannerFail(\"네트워크 요청에 실패하였습니다.\");", jsCall());
    }

    @Test
    public void pushSlidesTheAdInAndItsCloseButtonRemovesIt() throws Exception {
        ads.book("ch", "push", "sec", ad("<i>push</i>", "2"));
        bridge.moleculePush("ch", "sec", "push", true);
        View content = activity.findViewById(android.R.id.content);
        // Waits for both a visible scroll view and an ad web view inside the content, because the
        // next assertion reads that web view's loaded data.
        until(() -> find(MoleculeScrollView.class, content) != null && find(MoleculeScrollView.class, content).getVisibility() == View.VISIBLE
                && find(BaseHtmlWebView.class, content) != null);
        assertEquals("<i>push</i>", shadowOf(find(BaseHtmlWebView.class, content)).getLastLoadDataWithBaseURL().data);
        // The first ImageButton inside the push view is clicked. The view must then be gone from
        // the hierarchy, not merely hidden.
        find(ImageButton.class, find(MoleculeScrollView.class, content)).performClick();
        assertNull(find(MoleculeScrollView.class, content));
    }

    @Test
    public void floatingAdShowsWhenLoaded() throws Exception {
        ads.book("ch", "float", "sec", ad("<i>float</i>", "2"));
        bridge.moleculeFloating("ch", "sec", "float", 10, 20, false);
        View content = activity.findViewById(android.R.id.content);
        until(() -> find(MoleculeFloatingView.class, content) != null && find(MoleculeFloatingView.class, content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void modalNotTodayButtonHidesItForTheDay() throws Exception {
        ads.book("ch", "modal", "sec", ad("<i>modal</i>", "1"));
        bridge.moleculeModal("ch", "sec", "modal", false);
        View content = activity.findViewById(android.R.id.content);
        until(() -> find(MoleculeModalView.class, content) != null && find(MoleculeModalView.class, content).getVisibility() == View.VISIBLE);
        // find() returns the first Button in the modal. The text assertion shows that this is the
        // "today" button from ad(), not "close".
        Button today = find(Button.class, find(MoleculeModalView.class, content));
        assertEquals("today", today.getText().toString());
        today.performClick();
        assertNull(find(MoleculeModalView.class, content));
        // Counts the request bodies the server has recorded, so the repeat call can be shown to
        // send no new request on the same day.
        int requests = ads.bodies.size();
        bridge.moleculeModal("ch", "sec", "modal", false);
        ShadowLooper.idleMainLooper();
        // A fixed 200 ms wait replaces until() here, because the check is that nothing arrives and
        // so there is no condition to poll for.
        Thread.sleep(200);
        assertEquals(requests, ads.bodies.size());
    }

    @Test
    public void modalBottomShowsWithItsButtons() throws Exception {
        ads.book("ch", "bottom", "sec", ad("<i>bottom</i>", "2"));
        bridge.moleculeModalBottom("ch", "sec", "bottom", true, 30);
        View content = activity.findViewById(android.R.id.content);
        until(() -> find(MoleculeModalBottomView.class, content) != null && find(MoleculeModalBottomView.class, content).getVisibility() == View.VISIBLE);
        find(ImageButton.class, find(MoleculeModalBottomView.class, content)).performClick();
        assertNull(find(MoleculeModalBottomView.class, content));
    }

    @Test
    public void interstitialOpensItsActivityThatClosesWithTheButton() throws Exception {
        ads.book("ch", "full", "sec", ad("<i>full</i>", "2"));
        bridge.moleculeInterstitial("ch", "sec", "full", true);
        // The interstitial is not a view in this activity but a started TGActivity. The test polls
        // the shadow's queue of started intents, then builds that activity itself from the intent.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TGActivity.class.getName(), intent.getComponent().getClassName());
        TGActivity shown = Robolectric.buildActivity(TGActivity.class, intent).setup().get();
        BaseHtmlWebView ad = find(BaseHtmlWebView.class, shown.getWindow().getDecorView());
        assertEquals("<i>full</i>", shadowOf(ad).getLastLoadDataWithBaseURL().data);
        // The first Button in the interstitial's decor view is clicked; isFinishing shows that it
        // called finish().
        find(Button.class, shown.getWindow().getDecorView()).performClick();
        assertTrue(shown.isFinishing());
    }
}
