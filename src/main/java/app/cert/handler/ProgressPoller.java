/*
 * Blocks its thread until the OmniDoc progress value reaches 100, reading it and then sleeping 100
 * ms on each pass.
 */
package app.cert.handler;

import kbli.mobile.common.plugin.OmniDocPlugin;

public class ProgressPoller implements Runnable {
    public final OmniDocPlugin plugin;

    public ProgressPoller(OmniDocPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        int progress = 0;
        // The loop exits only on exactly 100, so a value that skips past 100 or never reaches it
        // keeps the loop running.
        while (progress != 100) {
            try {
                progress = OmniDocPlugin.getOmniDoc().GetProgress();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
