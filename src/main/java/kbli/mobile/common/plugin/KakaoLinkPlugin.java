/*
 * Cordova plugin that sends a KakaoLink custom template built from args for any action name; the
 * outcome reaches the page through KakaoLinkCallback.
 */
package kbli.mobile.common.plugin;

import app.cert.handler.KakaoLinkCallback;

import com.kakao.kakaolink.v2.KakaoLinkService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * 카카오링크 보내기: args[0] 템플릿 ID, args[1] 템플릿 인자(JSON)
 */
public class KakaoLinkPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        KakaoLinkService.getInstance().sendCustom(cordova.getActivity(), args.optString(0), args.optString(1),
                new KakaoLinkCallback(this, callbackContext));
        // True only says the action was accepted; the result comes later through the callback.
        return true;
    }
}
