/*
 * Cordova plugin that opens the secure keypad and returns its output to the page. execute keeps
 * the callback and passes args and action to TransKeySetupTask on the UI thread. The static
 * accessors let other classes reach the keypad utility and the stored result prefix, and start a
 * keypad type. showKeypad launches TransKeyActivity for a result, and onActivityResult sends the
 * stored prefix followed by the cipher text, or a cancel error.
 */
package kbli.mobile.common.plugin;

import android.app.Activity;
import android.content.Intent;

import app.cert.handler.CipherHelper;
import app.cert.handler.TransKeySetupTask;

import com.quarira.transkey.TransKeyActivity;
import com.softforum.xecure.transkey.TransKeyUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

import java.util.Arrays;

/**
 * 보안 키패드: args[0] 최대 길이, args[1] 최소 길이, args[2] 옵션. 결과는 보안키 값(20바이트 hex, 뒤 16바이트가
 * 암호화 키)에 입력 암호문(hex)을 이은 문자열로, CipherHelper.decrypt로 풀 수 있음.
 */
public class TransKeyPlugin extends CordovaPlugin {
    /**
     * Passed to startActivityForResult, so the keypad's result comes back to this plugin's
     * onActivityResult.
     */
    private static final int REQUEST_CODE_TRANSKEY = 10003;
    private final TransKeyUtil transKeyUtil = new TransKeyUtil();
    /**
     * Placed before the cipher text in the success message; if it was never set, Java string
     * joining starts the message with the text null.
     */
    private String lastResult;
    /**
     * Holds only the latest call's callback; a second execute before a result replaces it.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        cordova.getActivity().runOnUiThread(new TransKeySetupTask(this, args, action));
        return true;
    }

    public static TransKeyUtil getTransKeyUtil(TransKeyPlugin plugin) {
        return plugin.transKeyUtil;
    }

    public static void setLastResult(TransKeyPlugin plugin, String result) {
        plugin.lastResult = result;
    }

    public static String getLastResult(TransKeyPlugin plugin) {
        return plugin.lastResult;
    }

    /** 영문 키패드 */
    public static void invokeType5(TransKeyPlugin plugin, String secure, String label, String hint, int maxLength, int minLength, String minLengthMessage) {
        plugin.showKeypad(5, secure, label, hint, maxLength, minLength, minLengthMessage);
    }

    /** 숫자 키패드 */
    public static void invokeType4(TransKeyPlugin plugin, String secure, String label, String hint, int maxLength, int minLength, String minLengthMessage) {
        plugin.showKeypad(4, secure, label, hint, maxLength, minLength, minLengthMessage);
    }

    private void showKeypad(int keypadType, String secure, String label, String hint, int maxLength, int minLength, String minLengthMessage) {
        // The secure value arrives as hex and only its last 16 bytes go to the keypad: a 20-byte
        // value (40 hex digits) passes bytes 4 to 19. Fewer than 16 bytes makes copyOfRange throw.
        byte[] secureValue = CipherHelper.hexToBytes(secure);
        Intent intent = new Intent(cordova.getActivity(), TransKeyActivity.class)
                .putExtra("mTK_keypadType", keypadType)
                .putExtra("mTK_maxLength", maxLength > 0 ? maxLength : 16)
                .putExtra("mTK_minLength", minLength)
                .putExtra("mTK_label", label)
                .putExtra("mTK_setHint", hint)
                .putExtra("mTK_minLengthMessage", minLengthMessage)
                .putExtra("mTK_secureKey", Arrays.copyOfRange(secureValue, secureValue.length - 16, secureValue.length));
        cordova.startActivityForResult(this, intent, REQUEST_CODE_TRANSKEY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // RESULT_OK with an intent gives lastResult followed by mTK_cipherData; anything else,
        // including a null intent, reports the error cancel.
        if (resultCode == Activity.RESULT_OK && intent != null)
            callbackContext.success(lastResult + intent.getStringExtra("mTK_cipherData"));
        else
            callbackContext.error("cancel");
    }
}
