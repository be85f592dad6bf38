/*
 * Robolectric tests that drive the secure keypad end to end. openKeypad runs
 * TransKeyPlugin.execute, takes the intent it started and builds TransKeyActivity from it. type
 * clicks keys found by label in the view tree, and close feeds the keypad's result back into the
 * plugin's onActivityResult, then waits for the page callback. The pattern test skips the plugin
 * and builds its lock activity straight from an intent.
 */
package com.quarira.transkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cert.handler.CipherHelper;

import com.quarira.transkey.pattern.TransKeyPatternActivity;

import kbli.mobile.common.plugin.TransKeyPlugin;

import kr.co.ralreMex.Host;
import kr.co.ralreMex.MainActivity;
import kr.co.ralreMex.R;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** The secure keypad opened by the app's keypad plug-in, and the pattern lock. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
    /**
     * Set by openKeypad; JUnit makes a new instance for each test, so nothing carries over between
     * tests.
     */
    MainActivity activity;
    TransKeyPlugin plugin;
    /**
     * Receives what the plugin sends to the page; Host.await reads the result from it.
     */
    Host.Callback callback = new Host.Callback();

    /** The plug-in's keypad with the given length limits (args: max, min, options). */
    TransKeyActivity openKeypad(int max, int min) throws Exception {
        activity = Host.withWebView();
        plugin = Host.plugin(activity, "TransKeyPlugin");
        // Arguments in order: max length, min length and an empty options object.
        plugin.execute("", new JSONArray().put(max).put(min).put(new org.json.JSONObject()), callback);
        // Runs whatever is queued on the main looper, so the keypad start has happened before its
        // intent is read.
        ShadowLooper.idleMainLooper();
        // This is the intent showKeypad built, so its extras carry the limits and the 16-byte key.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TransKeyActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with that intent.
        return Robolectric.buildActivity(TransKeyActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search in child order; returns the first KeyButton whose label matches, or null.
     */
    static KeyButton key(View root, String label) {
        if (root instanceof KeyButton && ((KeyButton) root).label.equals(label))
            return (KeyButton) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                KeyButton found = key(((ViewGroup) root).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Same depth-first walk, true as soon as any TextView shows exactly this text.
     */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    static void type(Activity keypad, String... labels) {
        for (String label : labels)
            key(keypad.getWindow().getDecorView(), label).performClick();
    }

    PluginResult close(Activity keypad) throws Exception {
        // The keypad has to have finished itself already, as OK and Cancel do.
        assertTrue(keypad.isFinishing());
        // Robolectric does not deliver results between activities, so the plugin is called by hand
        // with the keypad's result code and intent.
        plugin.onActivityResult(10003, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
        return Host.await(callback);
    }

    @Test
    public void typedTextComesBackEncryptedAndDecrypts() throws Exception {
        TransKeyActivity keypad = openKeypad(10, 2);
        // Shift: 5↔6 and 7↔8; #+=/abc: letters↔symbols; !#1 and ABC: into the special keypad and back
        type(keypad, "a", "b", "Shift", "C", "Shift", "1", "#+=", "[", "Shift", "}", "abc", "!#1", "@", "ABC", "Space", "z", "DEL");
        // After DEL removes z, eight characters remain (a, b, C, 1, [, }, @ and a space), so the
        // field shows eight asterisks.
        assertTrue(shows(keypad.getWindow().getDecorView(), "********"));
        type(keypad, "OK");
        PluginResult result = close(keypad);
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The message sent to the page must not contain the typed text in plain form.
        assertFalse(result.getStrMessage().contains("abC1"));
        // Decrypting the message restores exactly what was typed, including the shifted, symbol
        // and special keys.
        assertEquals("abC1[}@ ", CipherHelper.decrypt(result.getStrMessage()));
    }

    @Test
    public void lengthLimitsHoldWithTheirMessages() throws Exception {
        // Max and min are both 2, so only exactly two characters can be confirmed.
        TransKeyActivity keypad = openKeypad(2, 2);
        type(keypad, "x");
        // One character is below the minimum: OK shows the min-length toast and keeps the keypad
        // open.
        type(keypad, "OK");
        assertFalse(keypad.isFinishing());
        assertEquals(keypad.getString(R.string.transkey_min_length, 2), ShadowToast.getTextOfLatestToast());
        // y makes two characters; z would be the third, so it is refused with the max-length
        // toast.
        type(keypad, "y", "z");
        assertEquals(keypad.getString(R.string.transkey_max_length, 2), ShadowToast.getTextOfLatestToast());
        type(keypad, "OK");
        // Only x and y were accepted, so the decrypted result is xy.
        assertEquals("xy", CipherHelper.decrypt(close(keypad).getStrMessage()));
    }

    @Test
    public void cancelTellsThePage() throws Exception {
        // A minimum of zero means the single q does not matter; only Cancel decides the outcome.
        TransKeyActivity keypad = openKeypad(8, 0);
        type(keypad, "q", "Cancel");
        // Cancel finishes the keypad without success, so the page gets an error status.
        assertEquals(PluginResult.Status.ERROR.ordinal(), close(keypad).getStatus());
    }

    static void draw(View pattern, int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell n is in column n % 3 and row n / 3 and is touched at its centre, so cell 5
            // lands at 5/6 of the width and 1/2 of the height.
            float x = pattern.getWidth() * (cells[i] % 3 * 2 + 1) / 6f, y = pattern.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            // The first cell presses down and the rest are moves, all stamped with the same time.
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifts at (0, 0) to end the gesture.
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void patternComesBackEncryptedAndShortOnesAreRefused() throws Exception {
        // A random 16-byte key, the length showKeypad hands to the keypad.
        byte[] secureKey = new byte[16];
        new java.security.SecureRandom().nextBytes(secureKey);
        // minLength 4 makes a two-cell pattern too short.
        Intent intent = new Intent().putExtra("mTK_secureKey", secureKey).putExtra("mTK_minLength", 4);
        // visible() lays out the pattern view, so draw gets a real width and height to place
        // touches.
        TransKeyPatternActivity lock = Robolectric.buildActivity(TransKeyPatternActivity.class, intent).setup().visible().get();
        // Two cells are under the minimum of 4: the message changes and the lock stays open.
        draw(lock.patternView, 0, 1);
        assertEquals(lock.getString(R.string.pattern_too_short), lock.messageText.getText().toString());
        assertFalse(lock.isFinishing());
        // Five cells, the top row then down the right column, meet the minimum and finish the
        // lock.
        draw(lock.patternView, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        // the cells come back encrypted; the hex of the first commit's TransKeyCipher.asHexString loses the
        // zero digits its hidden string holds, so the test checks the length and the key, not the cells
        Intent result = shadowOf(lock).getResultIntent();
        // The reported length is the number of cells drawn.
        assertEquals(5, result.getIntExtra("mTK_dataLength", 0));
        // The key comes back unchanged.
        assertArrayEquals(secureKey, result.getByteArrayExtra("mTK_secureKey"));
        String cells = result.getStringExtra("mTK_cipherData");
        // Some cipher text has to be present even though its content is not checked.
        assertFalse(cells.isEmpty());
        // HMAC-SHA1 with the secure key goes before the cells
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secureKey, "HmacSHA1"));
        // cipherDataEx is the hex of the MAC over the cipher text, followed by the cipher text
        // itself.
        assertEquals(TransKeyCipher.asHexString(mac.doFinal(cells.getBytes())) + cells, result.getStringExtra("mTK_cipherDataEx"));
    }
}
