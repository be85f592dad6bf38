package com.welvito.agent;

/**
 * Told when the whole app goes to the background and comes back.
 */
public interface LifecycleDelegate {
    void onAppBackgrounded();

    void onAppForegrounded();
}
