package app.cert.handler;

import com.dalleria.ksw.RSKSWCertManager;
import com.dordabex.dalleria.ksw2cs.KeySharpManager;

import kbli.mobile.common.plugin.CertificatePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;

/**
 * 인증서 보내기/가져오기 결과를 대기 중인 콜백으로 전달하고, 가져온 인증서는 인증서 저장소에 저장
 */
public class KeySharpEventHandler implements KeySharpManager.KeySharpListener {
    public final CertificatePlugin plugin;

    public KeySharpEventHandler(CertificatePlugin plugin) {
        this.plugin = plugin;
    }

    private void reply(boolean success, String code, String message, String extraKey, String extraValue) {
        CallbackContext callback = CertificatePlugin.getPendingCallback(plugin);
        try {
            JSONObject result = new JSONObject().put("code", code).put("message", message);
            if (extraKey != null)
                result.put(extraKey, extraValue);
            if (success)
                callback.success(result);
            else
                callback.error(result);
        } catch (JSONException e) {
            callback.error(String.format(ServerConfig.errorJsonTemplate, "JSONException"));
        }
    }

    // 인증번호(12자리)를 내보내는 기기에서 입력할 수 있도록 전달
    @Override
    public void keySharpImport1Event(boolean isSucc, String code, String message, String part1, String part2, String part3) {
        reply(isSucc, code, message, "number", isSucc ? part1 + part2 + part3 : null);
    }

    @Override
    public void keySharpImport2Event(boolean isSucc, String code, String message, String certPath, String keyPath, String kmCertPath, String kmKeyPath) {
        if (!isSucc) {
            reply(false, code, message, null, null);
            return;
        }
        try {
            byte[] cert = Files.readAllBytes(new File(certPath).toPath());
            byte[] key = Files.readAllBytes(new File(keyPath).toPath());
            byte[] kmCert = kmCertPath == null ? null : Files.readAllBytes(new File(kmCertPath).toPath());
            byte[] kmKey = kmKeyPath == null ? null : Files.readAllBytes(new File(kmKeyPath).toPath());
            RSKSWCertManager.getInstance(plugin.cordova.getActivity()).saveCert(cert, key, kmCert, kmKey);
            reply(true, code, message, null, null);
        } catch (Exception e) {
            reply(false, code, String.valueOf(e.getMessage()), null, null);
        }
    }

    @Override
    public void keySharpExportEvent(boolean isSucc, String code, String message) {
        reply(isSucc, code, message, null, null);
    }
}
