/*
 * Only the start and stop callbacks act, and they share one counter; every other activity and
 * memory callback is empty.
 */
package com.welvito.agent;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Counts started activities: the first start after none is the app coming to the foreground, the
 * last stop is the app going to the background.
 */
public class MoleculeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private final LifecycleDelegate delegate;
    /**
     * The number of activities started and not yet stopped.
     */
    private int started = 0;

    public MoleculeActivityLifecycleCallbacks(LifecycleDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value: A starts (0 to 1, foreground); A opens B, so B
        // starts (1 to 2) and A stops (2 to 1), with no event.
        if (started++ == 0)
            delegate.onAppForegrounded();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count at zero when a stop comes without a matching start, such as
        // for an activity started before registration.
        if (started > 0 && --started == 0)
            delegate.onAppBackgrounded();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onTrimMemory(int level) { }

    @Override
    public void onConfigurationChanged(Configuration newConfig) { }

    @Override
    public void onLowMemory() { }
}
