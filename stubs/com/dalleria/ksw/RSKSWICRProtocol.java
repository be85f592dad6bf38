// Stand-in for the certificate SDK's relay protocol (ICR): moves a certificate and its key from an
// exporting device to an importing one through the relay server, matched by the 12-digit number the
// importing side gets and the user types on the exporting side. The relay is reached at the app's
// manifest meta-data com.dalleria.ksw.ICRS_URL when set (a setting), else at http://ip:port. Answers
// carry the SDK's codes: SC200 number made, SC201 certificate received (SC203 with the KM pair),
// SC202 certificate sent, PT115 nothing sent yet (or no certificate to send), PT117 no such number,
// NT300 network failure.
package com.dalleria.ksw;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class RSKSWICRProtocol {
    public static final int RSKSWConstCRSecLevel_SHA1 = 1;
    public static int securityLevel;

    private final String relayUrl;
    private String number;
    private byte[] cert, key;

    public RSKSWICRProtocol(Context context, String ip, int port) throws RSKSWException {
        String url = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            url = metaData == null ? null : metaData.getString("com.dalleria.ksw.ICRS_URL");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (url == null && (ip == null || ip.isEmpty()))
            throw new RSKSWException(-8101);
        relayUrl = url != null ? url : "http://" + ip + ":" + port;
    }

    public Hashtable<String, Object> import1() {
        Hashtable<String, Object> ret = call("import1", new JSONObject());
        number = (String) ret.get("RANDOMNUMBER");
        return ret;
    }

    public Hashtable<String, Object> import2() {
        JSONObject request = new JSONObject();
        try {
            request.put("number", number);
        } catch (Exception ignored) {
        }
        Hashtable<String, Object> ret = call("import2", request);
        cert = (byte[]) ret.get("CERT");
        key = (byte[]) ret.get("KEY");
        return ret;
    }

    public Hashtable<String, Object> export1(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey, String number) {
        JSONObject request = new JSONObject();
        try {
            request.put("number", number).put("cert", Base64.encodeToString(cert, Base64.NO_WRAP))
                    .put("key", Base64.encodeToString(key, Base64.NO_WRAP));
            if (kmCert != null && kmKey != null)
                request.put("kmCert", Base64.encodeToString(kmCert, Base64.NO_WRAP)).put("kmKey", Base64.encodeToString(kmKey, Base64.NO_WRAP));
        } catch (Exception ignored) {
        }
        return call("export1", request);
    }

    public byte[] getCert() {
        return cert;
    }

    public byte[] getKey() {
        return key;
    }

    private Hashtable<String, Object> call(String step, JSONObject request) {
        Hashtable<String, Object> ret = new Hashtable<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(relayUrl + "/" + step).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            ret.put("CODE", answer.getString("code"));
            ret.put("MESSAGE", answer.optString("message"));
            if (answer.has("number"))
                ret.put("RANDOMNUMBER", answer.getString("number"));
            for (String field : new String[]{"cert", "key", "kmCert", "kmKey"})
                if (answer.has(field))
                    ret.put(field.toUpperCase(), Base64.decode(answer.getString(field), Base64.NO_WRAP));
        } catch (Exception e) {
            ret.put("CODE", "NT300");
            ret.put("MESSAGE", String.valueOf(e.getMessage()));
        }
        return ret;
    }
}
