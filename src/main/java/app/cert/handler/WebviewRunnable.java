package app.cert.handler;

import kbli.mobile.common.plugin.WebviewPlugin;

public class WebviewRunnable implements Runnable {

    public final WebviewPlugin plugin;

    public WebviewRunnable(WebviewPlugin webviewPlugin) {
        this.plugin = webviewPlugin;
    }

    @Override
    public void run() {
    }
}
