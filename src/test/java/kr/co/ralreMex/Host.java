package kr.co.ralreMex;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The host's part that Robolectric leaves out (the manifest's content providers), the app's start, and a plug-in callback to read. */
public class Host {
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its paths in a static cache; each test has its own data folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(p.name));
    }

    public static ActivityController<MainActivity> start() throws Exception {
        startProviders();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The app started and through to its web view, as after the start-up checks. */
    public static MainActivity withWebView() throws Exception {
        MainActivity activity = start().get();
        MainActivity.goToState(activity, 4);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CordovaPlugin> T plugin(MainActivity activity, String service) {
        return (T) activity.getWebView().getPluginManager().getPlugin(service);
    }

    /** Waits for the plug-in's answer, running the main looper meanwhile. */
    public static PluginResult await(Callback callback) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            PluginResult result = callback.results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null)
                return result;
        }
        throw new AssertionError("no plug-in result");
    }

    public static class Callback extends CallbackContext {
        public final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        public Callback() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }
    }
}
