/*
 * Callback that receives the Bundle sent back from the link app.
 */
package com.fennetra.fidolib.callback;

import android.os.Bundle;

public interface LinkCallback {
    void receiveBundleFromLinkApp(Bundle bundle);
}
