/*
 * Receives the result of an asynchronous string-token task and stores it. A failed task only logs
 * a warning with its exception. A successful one logs the token and saves it through
 * KeyButton.saveString under a decoded key.
 */
package app.cert.handler;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.softforum.xecure.XApplication;

import kbli.mobile.common.KBLCordovaActivity;
import kbli.mobile.common.plugin.Multipart.VolleySingleton;

import kr.co.ralreMex.MainActivity;

public class TokenCompleteListener implements OnCompleteListener<String> {
    public final MainActivity activity;

    public TokenCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(KBLCordovaActivity.TAG, CipherHelper.xorDecode(""), task.getException());
            return;
        }

        String token = task.getResult();
        XApplication.log(VolleySingleton.decode(""), "", CipherHelper.xorDecode("") + token);

        // The application context is used so the save does not depend on the activity's lifetime;
        // a failed task never reaches here, so any token saved earlier is kept.
        KeyButton.saveString(activity.getApplicationContext(), VolleySingleton.decode(""), token);
    }
}
