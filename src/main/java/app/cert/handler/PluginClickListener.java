/*
 * Dialog button listener that does nothing; the platform's default button handling dismisses the
 * dialog, and the stored plugin is never used.
 */
package app.cert.handler;

import android.content.DialogInterface;

import kbli.mobile.common.plugin.CustomPlugin;

public class PluginClickListener implements DialogInterface.OnClickListener {
    public final CustomPlugin plugin;

    public PluginClickListener(final CustomPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No action on click.
    }
}
