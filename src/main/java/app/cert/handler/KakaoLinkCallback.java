/*
 * Bridges the outcome of a KakaoLink send to a Cordova CallbackContext. On failure it logs the
 * error code, message, exception and HTTP status, then rejects the JavaScript call with a JSON
 * object built from the code and message. On success it logs the template and warning details and
 * resolves the call with no payload.
 */
package app.cert.handler;

import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;
import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.KakaoLinkPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoLinkCallback extends ResponseCallback<KakaoLinkResponse> {

    public final KakaoLinkPlugin plugin;
    public final CallbackContext callback;

    public KakaoLinkCallback(KakaoLinkPlugin plugin, CallbackContext callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onFailure(ErrorResult errorResult) {
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + errorResult.getErrorCode());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + errorResult.getErrorMessage());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + errorResult.getException());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + errorResult.getHttpStatus());

        Logger.e(errorResult.toString());

        // If building the JSON fails, the call is still rejected with a plain string, so the
        // JavaScript side is answered on both paths.
        try {
            JSONObject res = new JSONObject();
            res.put("", errorResult.getErrorCode());
            res.put("", errorResult.getErrorMessage());
            callback.error(res);
        } catch (JSONException e) {
            callback.error("");
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(KakaoLinkResponse result) {
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + result.getTemplateMsg());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + result.getTemplateArgs());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + result.getTemplateId());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + result.getArgumentMsg());
        XApplication.log(KeyButton.decode(""), getClass().getSimpleName(), AppUpdater.xorDecode("") + result.getWarningMsg());

        // success() carries no arguments, so the caller learns only that the send succeeded; the
        // logged response details are not passed back.
        callback.success();
    }
}
