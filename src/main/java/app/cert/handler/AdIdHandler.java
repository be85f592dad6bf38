/*
 * Receives an advertising ID and records it, together with the app's package name, in static
 * ServerConfig fields that other code can read later.
 */
package app.cert.handler;

import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.Encrypt.SeedKey;
import kbli.mobile.common.plugin.pki.CertificateInfo;

import kr.co.ralreMex.MainActivity;

public class AdIdHandler implements AdIdCallback {
    public final MainActivity activity;

    public AdIdHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String adId) {
        // Both static fields are overwritten on every call, so the last ID delivered wins.
        String packageNm = MainActivity.getActivityContext(activity).getPackageName();
        ServerConfig.sessionData = adId;
        ServerConfig.hostPrefix = packageNm;
        XApplication.log(CertificateInfo.decode(""), SeedKey.decode(""), CertificateInfo.decode("") + adId + SeedKey.decode("") + packageNm);
    }
}
