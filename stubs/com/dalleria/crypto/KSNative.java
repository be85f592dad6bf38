// Stand-in for the certificate SDK's native CMP engine (certificate issuance and renewal with a
// CA), which can't be had: every CMP step reports the engine missing (-9001) and its message says so.
package com.dalleria.crypto;

import java.nio.charset.StandardCharsets;

public class KSNative {
    static final int ENGINE_MISSING = -9001;
    private static final KSNative instance = new KSNative();

    public static KSNative getInstance() { return instance; }

    public int SubjectPublicKeyInfo(byte[] out, byte[] publicKey, int length) { return ENGINE_MISSING; }

    public int cmpPOPOSignSrc(byte[] out, byte[] info, int length) { return ENGINE_MISSING; }

    public int cmp_PKIMessage(byte[] out, int bodyType) { return ENGINE_MISSING; }

    public int cmp_dPKIMessage(byte[] message, int length, int bodyType) { return ENGINE_MISSING; }

    public int cmpIssueInit(String id, String pwd, int caType, byte[] initCert, int initCertLength,
                            byte[] initCertKey, int initCertKeyLength, int certKind, int option) { return ENGINE_MISSING; }

    public int cmpIssue1(byte[] out) { return ENGINE_MISSING; }

    public int cmpIssue2(byte[] out, byte[] received, int length, int option) { return ENGINE_MISSING; }

    public int cmpIssue3(byte[] out, byte[] received, int length, int option) { return ENGINE_MISSING; }

    public int cmpFinal(byte[] data, int length, int option, byte[] extra) { return ENGINE_MISSING; }

    public int cmpFinal() { return ENGINE_MISSING; }

    public int cmp_PKIProtectionSrc(byte[] out, int protectionType) { return ENGINE_MISSING; }

    public void cmp_setPOPOSign(byte[] sign, int length) { }

    public void cmp_setPKIProtectionSign(byte[] sign, int length, int protectionType) { }

    public void cmpInitCtx() { }

    public void cmpGetRandom4Exkey(byte[] out) { new java.security.SecureRandom().nextBytes(out); }

    public void cmpGetErrMsg(byte[] out) {
        byte[] msg = "CMP engine not available".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(msg, 0, out, 0, Math.min(msg.length, out.length));
    }

    public int cmpUpdateInit(byte[] a, int aLength, byte[] b, int bLength, byte[] c, int cLength,
                             byte[] d, int dLength, int caType, int option) { return ENGINE_MISSING; }

    public int cmpUpdate1(byte[] out) { return ENGINE_MISSING; }

    public int cmpUpdate2(byte[] out, byte[] received, int length) { return ENGINE_MISSING; }

    public int cmpUpdate3(byte[] out, byte[] received, int length) { return ENGINE_MISSING; }

    public int cmpGetUserCert(byte[] out) { return ENGINE_MISSING; }

    public int cmpGetUserKey(byte[] out) { return ENGINE_MISSING; }

    public int cmpGetKmCert(byte[] out) { return ENGINE_MISSING; }

    public int cmpGetKmKey(byte[] out) { return ENGINE_MISSING; }

    public int cmpGetCACert(byte[] out) { return ENGINE_MISSING; }
}
