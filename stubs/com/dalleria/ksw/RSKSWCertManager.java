// Stand-in for the certificate SDK's store: the certificates in the device's certificate folder,
// <issuer>/USER/<subject>/signCert.der with signPri.key (and kmCert.der, kmPri.key) in the app's own
// folder app_NPKI (Context.getDir), outside the files folder that the app's start wipes.
package com.dalleria.ksw;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

public class RSKSWCertManager {
    private final File root;
    private int savingMode;

    private RSKSWCertManager(File root) {
        this.root = root;
    }

    public static RSKSWCertManager getInstance(Context context) {
        return new RSKSWCertManager(folder(context));
    }

    public static File folder(Context context) {
        return context.getDir("NPKI", Context.MODE_PRIVATE);
    }

    public ArrayList<RSKSWCertificate> getArrCert() throws RSKSWException {
        ArrayList<RSKSWCertificate> certs = new ArrayList<>();
        File[] issuers = root.listFiles();
        if (issuers != null)
            for (File issuer : issuers) {
                File[] users = new File(issuer, "USER").listFiles();
                if (users != null)
                    for (File user : users) {
                        File cert = new File(user, "signCert.der");
                        try {
                            if (cert.isFile())
                                certs.add(new RSKSWCertificate(Files.readAllBytes(cert.toPath()), cert.getAbsolutePath()));
                        } catch (IOException e) {
                            throw new RSKSWException(-8003);
                        }
                    }
            }
        return certs;
    }

    public void setCertSavingMode(int mode) {
        savingMode = mode;
    }

    public void saveCert(byte[] cert, byte[] key) throws IOException {
        saveCert(cert, key, null, null);
    }

    /** Stores a certificate and its key (and the key-management pair) in the certificate folder. */
    public void saveCert(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey) throws IOException {
        RSKSWCertificate certificate;
        try {
            certificate = new RSKSWCertificate(cert, null);
        } catch (RSKSWException e) {
            throw new IOException(e.getMessage());
        }
        String issuer = certificate.getX509().getIssuerX500Principal().getName().replaceAll(".*O=([^,]*).*", "$1");
        File user = new File(new File(new File(root, issuer.isEmpty() ? "CA" : issuer), "USER"), certificate.getSubjectDn());
        user.mkdirs();
        write(new File(user, "signCert.der"), cert);
        write(new File(user, "signPri.key"), key);
        if (kmCert != null && kmKey != null) {
            write(new File(user, "kmCert.der"), kmCert);
            write(new File(user, "kmPri.key"), kmKey);
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
