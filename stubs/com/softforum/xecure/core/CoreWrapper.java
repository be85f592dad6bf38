// Stand-in for the xecure core's export: the raw certificate and key files of a certificate in the
// device's certificate folder, found by subject DN or CN (null where there is none).
package com.softforum.xecure.core;

import com.softforum.xecure.crypto.CertMgr;

import java.io.File;
import java.nio.file.Files;

public class CoreWrapper {
    private static byte[] read(String certName, String file) {
        try {
            File user = CertMgr.find(certName);
            File f = user == null ? null : new File(user, file);
            return f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] getExportRawSignCert(int mediaID, String certName) { return read(certName, "signCert.der"); }

    public static byte[] getExportRawSignKey(int mediaID, String certName) { return read(certName, "signPri.key"); }

    public static byte[] getExportRawKmCert(int mediaID, String certName) { return read(certName, "kmCert.der"); }

    public static byte[] getExportRawKmKey(int mediaID, String certName) { return read(certName, "kmPri.key"); }
}
