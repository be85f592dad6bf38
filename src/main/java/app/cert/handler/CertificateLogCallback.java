package app.cert.handler;

import android.webkit.ValueCallback;

import com.softforum.xecure.XApplication;

import kbli.mobile.common.plugin.pki.CertificateInfo;

import kr.co.ralreMex.MainActivity;

public class CertificateLogCallback implements ValueCallback<Boolean> {

    public final MainActivity activity;

    public CertificateLogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveValue(Boolean value) {
        XApplication.log(BackPressExitHelper.xorDecode(""), String.format(CertificateInfo.decodeString("")));
    }
}
