// Stand-in for the xecure SDK's XecureSmart: keeps the attributes the app sets and signs, with the
// identity-check value, through the signer stand-in with the key of the certificate asked for.
package com.softforum.xecure;

import java.util.HashMap;
import java.util.Map;

public class XecureSmart {
    private static final XecureSmart instance = new XecureSmart();
    private final Map<String, String> attributes = new HashMap<>();

    public static XecureSmart getInstance() { return instance; }

    private final com.softforum.xecure.crypto.SignEnvelopMgr signer = new com.softforum.xecure.crypto.SignEnvelopMgr();

    public void SetAttribute(String name, String value) { attributes.put(name, value); }

    public String CustomSignDataWithVID(String server, String caList, String subjectRdn, String data, int option,
                                        String password, int vidOption, String idNumber, int mediaType, String secureKeyID) {
        signer.envelopIdNum(0, server, mediaType, secureKeyID, null, password, idNumber);
        return signer.sign(com.softforum.xecure.crypto.CertMgr.openKey(password, subjectRdn, null), data);
    }

    public String GetVidInfo() { return signer.getVidInfo(); }
}
