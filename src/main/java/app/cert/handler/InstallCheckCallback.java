package app.cert.handler;

import com.fennetra.fidolib.ResultAPI;

import kbli.mobile.common.plugin.FidoPlugin;

/**
 * 연계앱 설치 확인: 미설치 오류를 플러그인 콜백으로 전달
 */
public class InstallCheckCallback implements ResultAPI {
    public final FidoPlugin plugin;

    public InstallCheckCallback(FidoPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void returnErrorResult(String message, String errorCode, String innerCode) {
        FidoPlugin.getCallbackContext(plugin).error(errorCode);
    }

    @Override
    public void getDeviceID(String deviceID, String[] certList, String transactionNumber) { }

    @Override
    public void getFIDO_Reg_Reply(String resultCode, String resultMsg) { }

    @Override
    public void getFIDO_NIDCN_ListReply(String resultCode, String[] certList) { }

    @Override
    public void getFIDO_Auth_Reply(String resultCode, String resultMsg) { }

    @Override
    public void getFIDO_Dereg_Reply(String resultCode, String resultMsg) { }

    @Override
    public void getFIDO_Public_Auth_Reply(String resultCode, String resultMsg) { }

    @Override
    public void getFIDO_Private_Auth_Reply(String resultCode, String resultMsg) { }

    @Override
    public void requestFingerprintReg() { }
}
