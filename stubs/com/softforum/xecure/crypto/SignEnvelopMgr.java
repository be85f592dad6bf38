// Stand-in for the xecure signer: signs data (SHA256withRSA, Base64) with the key that the
// password opens, and makes the identity-check value (VID random) that goes with an ID number.
package com.softforum.xecure.crypto;

import com.softforum.xecure.util.XCoreUtil;
import com.softforum.xecure.util.XUtil;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;

public class SignEnvelopMgr {
    private String vidInfo = "";

    public String signDataCMS(long contextID, String server, int mediaType, String secureKeyID, byte[] checkSum, String password, String data, int option) {
        return sign(CertMgr.openKey(XUtil.decryptPassword(password, checkSum), null), data);
    }

    /** Signs with the key, or records a wrong password where the password opened none. */
    public String sign(PrivateKey key, String data) {
        if (key == null) {
            XCoreUtil.fail(CertMgr.ERR_PASSWORD, "wrong password");
            return null;
        }
        try {
            Signature signature = Signature.getInstance("SHA256with" + key.getAlgorithm());
            signature.initSign(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            XCoreUtil.fail(CertMgr.ERR_PASSWORD, e.getMessage());
            return null;
        }
    }

    public void envelopIdNum(long contextID, String server, int mediaType, String secureKeyID, byte[] checkSum, String password, String idNumber) {
        byte[] random = new byte[20];
        new SecureRandom().nextBytes(random);
        vidInfo = Base64.encodeToString(random, Base64.NO_WRAP);
    }

    public String getVidInfo() {
        return vidInfo;
    }
}
