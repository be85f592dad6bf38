// Stand-in for the OmniDoc document engine (electronic agreement documents signed with a
// certificate). It splits addresses, reads the certificate it is given (the path of signCert.der,
// with signPri.key beside it) and checks its password and the resident number's check digit; its
// licence check always refuses, as there is no licence here, so no document is issued and the
// request tables stay empty.
package com.flyhigh.omnidoc;

import android.content.Context;

import com.softforum.xecure.crypto.CertMgr;
import com.softforum.xecure.util.XUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class OmniDoc {
    public static final int ERR_LICENSE = -100, ERR_NOT_FOUND = -1, ERR_PASSWORD = -2, ERR_RRN = -3;
    private final Map<Long, Map<Long, String>> requests = new HashMap<>();
    private long nextHandle = 1;

    public OmniDoc(Context context) { }

    public String GetLibraryVersion() { return "stand-in"; }

    /** An address in up to three parts: the first two words, then the rest. */
    public String[] ParseAddress(String address) {
        String[] words = address.trim().split("\\s+", 3);
        String[] parts = {"", "", ""};
        System.arraycopy(words, 0, parts, 0, words.length);
        return parts;
    }

    private static X509Certificate certificate(byte[] certPath) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(new File(new String(certPath)).toPath())));
    }

    /** 2: the issuer's name, 3: the subject; null when the certificate can't be read. */
    public String CertInfo(byte[] certPath, int field) {
        try {
            X509Certificate cert = certificate(certPath);
            return XUtil.getCNFromRDN((field == 2 ? cert.getIssuerX500Principal() : cert.getSubjectX500Principal()).getName());
        } catch (Exception e) {
            return null;
        }
    }

    public int CheckCertPassword(byte[] certPath, String password) {
        File[] whose = new File[1];
        if (CertMgr.openKey(password, whose) == null)
            return ERR_PASSWORD;
        return whose[0].equals(new File(new String(certPath)).getParentFile()) ? 0 : ERR_PASSWORD;
    }

    /** The resident number's check digit. */
    public int CheckRRN(byte[] certPath, String password, String front, String back) {
        String rrn = front + back;
        if (!rrn.matches("\\d{13}"))
            return ERR_RRN;
        int[] weights = {2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5};
        int sum = 0;
        for (int i = 0; i < 12; i++)
            sum += (rrn.charAt(i) - '0') * weights[i];
        return (11 - sum % 11) % 10 == rrn.charAt(12) - '0' ? 0 : ERR_RRN;
    }

    public int SetLicense(String licence) { return ERR_LICENSE; }

    public long CertRequestStructInit(int size) {
        requests.put(nextHandle, new HashMap<>());
        return nextHandle++;
    }

    public int CertRequestStructSet(long handle, int size, long index, String... values) {
        Map<Long, String> table = requests.get(handle);
        if (table == null)
            return ERR_NOT_FOUND;
        table.put(index, java.util.Arrays.toString(values));
        return 0;
    }

    public String[] GetAddress(byte[] certPath, String password, String addressNo, String front, String back) { return null; }

    /** Issuing needs the licence: every entry fails. */
    public int[] CertIssue(byte[] certPath, String address, String date, String opinion, String password, int size, long handle) {
        Map<Long, String> table = requests.get(handle);
        int[] result = new int[table == null ? 1 : Math.max(1, table.size())];
        java.util.Arrays.fill(result, ERR_LICENSE);
        return result;
    }

    public String CertRequestStructGetCert(long handle, int size, long index) { return null; }

    public long CertRequestStructGetErr(long handle, int size, long index) { return ERR_LICENSE; }

    public String CertRequestStructGetErrMsg(long handle, int size, long index) { return "no licence"; }

    public void CertRequestStructTerm(long handle, int count) { requests.remove(handle); }

    public void OmniDocReset() { requests.clear(); }

    public int GetProgress() { return 100; }
}
