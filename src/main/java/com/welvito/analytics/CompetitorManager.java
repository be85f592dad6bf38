package com.welvito.analytics;

import com.welvito.util.LogUtil;

/**
 * The agent starts it after setup; it has no work of its own in this app.
 */
public class CompetitorManager {
    public static void startProcess() {
        LogUtil.d("Molecule", "competitor process started");
    }
}
