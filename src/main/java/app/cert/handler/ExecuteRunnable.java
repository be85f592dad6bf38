package app.cert.handler;

import com.dordabex.dalleria.ksw2cs.KeySharpManager;

import kbli.mobile.common.plugin.CertificatePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 인증서 플러그인 동작 실행 (동작 이름은 CertificatePlugin의 메소드 이름)
 */
public class ExecuteRunnable implements Runnable {
    public final CertificatePlugin plugin;
    public final String action;
    public final CallbackContext callbackContext;
    public final JSONArray args;

    public ExecuteRunnable(CertificatePlugin plugin, String action, CallbackContext callbackContext, JSONArray args) {
        this.plugin = plugin;
        this.action = action;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    // 인증서 보내기/가져오기는 중계 서버를 쓰는 KeySharpManager로, 결과는 KeySharpEventHandler가 전달
    private void useKeySharp() {
        if (CertificatePlugin.getKeySharpManager(plugin) == null)
            CertificatePlugin.setKeySharpManager(plugin, new KeySharpManager(plugin.cordova.getActivity(),
                    plugin.keySharpListener, ServerConfig.crsHost, 10500));
        CertificatePlugin.setPendingCallback(plugin, callbackContext);
    }

    private static byte[] bytes(String hex) {
        return hex.isEmpty() ? null : CipherHelper.hexToBytes(hex);
    }

    @Override
    public void run() {
        try {
            switch (action) {
                case "listCertificates":
                    CertificatePlugin.listCertificatesFor(plugin, callbackContext);
                    break;
                case "findCertificatesByValue":
                    CertificatePlugin.findCertificatesByValueFor(plugin, callbackContext, args.getInt(0), args.getString(1));
                    break;
                case "deleteCertificate":
                    CertificatePlugin.deleteCertificateFor(plugin, callbackContext, args.getString(0));
                    break;
                case "import1":
                    useKeySharp();
                    CertificatePlugin.startImport1For(plugin);
                    break;
                case "import2":
                    useKeySharp();
                    CertificatePlugin.startImport2For(plugin);
                    break;
                case "exportCertificates":
                    useKeySharp();
                    CertificatePlugin.exportCertificatesFor(plugin, args.getString(0), args.getString(1), args.getString(2), args.getString(3));
                    break;
                case "changePassword":
                    callbackContext.success(new JSONObject().put("code", CertificatePlugin.changePasswordFor(plugin, args.getInt(0),
                            args.getString(1), args.getString(2), args.optString(3), bytes(args.optString(4)))));
                    break;
                case "signDataOnly":
                    CertificatePlugin.signDataOnlyFor(plugin, callbackContext, args.getInt(0), args.getString(1), args.getString(2),
                            args.getString(3), args.optString(4), args.getString(5), bytes(args.optString(6)));
                    break;
                case "verifyAndSignData":
                    CertificatePlugin.verifyAndSignDataFor(plugin, callbackContext, args.getInt(0), args.getString(1), args.getString(2),
                            args.getString(3), args.getString(4), args.optString(5), bytes(args.optString(6)));
                    break;
                case "signDataWithPassword":
                    CertificatePlugin.signDataWithPasswordFor(plugin, callbackContext, args.getInt(0), args.getString(1),
                            args.getString(2), args.optString(3), bytes(args.optString(4)));
                    break;
                default:
                    callbackContext.error(String.format(ServerConfig.errorJsonTemplate, "unknown action " + action));
            }
        } catch (Exception e) {
            callbackContext.error(String.format(ServerConfig.errorJsonTemplate, e.getMessage()));
        }
    }
}
