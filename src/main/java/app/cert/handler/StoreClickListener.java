/*
 * Dialog button handler that starts an activity for an intent built from a decoded action and a
 * decoded data URI, then finishes the owner's activity.
 */
package app.cert.handler;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.softforum.xecure.XActivityIDs;

import de.appplant.cordova.plugin.notification.Options;

public class StoreClickListener implements DialogInterface.OnClickListener {

    public final ActivityCallbackImpl owner;

    public StoreClickListener(ActivityCallbackImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dll, int id) {
        Intent intent = new Intent(Options.iiIIIIIIIi(""));
        intent.setData(Uri.parse(XActivityIDs.iiIIIIIIIi("")));

        // The new activity is started before finish is called, so the current screen closes while
        // the launched one comes to the front.
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }

}
