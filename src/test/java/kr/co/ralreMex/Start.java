/*
 * Starts the app as the device would under Robolectric, with a log server and an ad server
 * listening on fixed local ports, then prints the text and web pages now visible on the activity
 * and on each showing dialog. It ends by counting the analytics traces the log server received.
 * Its output is for reading, and it asserts nothing.
 */
package kr.co.ralreMex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;
import standin.LogServer;

/** Starts the app the way the device does and prints what the screen shows (README: the start command). */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Try-with-resources closes both servers when the run ends, even if the start throws.
        try (LogServer log = new LogServer(18650); AdServer ads = new AdServer(18651)) {
            show(Host.start().get());
            // The pause gives traces sent off the main thread time to reach the log server before
            // they are counted.
            Thread.sleep(500);
            System.out.println("== analytics traces received by the log stand-in: " + log.traces.size());
        }
    }

    static void show(MainActivity activity) {
        System.out.println("== screen of " + activity.getClass().getName());
        // Dialogs have their own windows, so the activity's decor view does not hold them. They
        // are printed separately below.
        print(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView());
            }
    }

    static void print(View view) {
        // A view that is not shown is skipped together with its whole subtree, so a hidden layout
        // prints nothing even if its children are set visible.
        if (!view.isShown())
            return;
        // A web view prints its current URL rather than its contents. Any other text view prints
        // its text only when the text is not empty.
        if (view instanceof WebView)
            System.out.println("[web view] " + ((WebView) view).getUrl());
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        // Children are printed depth-first in child order, so the output follows the screen's
        // layout tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
