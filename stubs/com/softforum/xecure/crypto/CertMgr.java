// Stand-in for the xecure certificate manager: the certificates in the device's certificate folder
// (XUtil.certDir, <issuer>/USER/<subject>/signCert.der + signPri.key, PKCS#8 keys encrypted with the
// certificate password by seedCBCWithSHA1), read and changed with the JDK's classes. Media 1401 is that folder.
package com.softforum.xecure.crypto;

import com.softforum.xecure.util.XCoreUtil;
import com.softforum.xecure.util.XUtil;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CertMgr {
    public static final int MEDIA_DEVICE = 1401;
    public static final int ERR_NOT_FOUND = 22000001, ERR_PASSWORD = 22000002;
    private static final CertMgr instance = new CertMgr();
    static final ASN1ObjectIdentifier SEED_CBC_WITH_SHA1 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");

    public static CertMgr getInstance() {
        return instance;
    }

    static File root() {
        return XUtil.certDir;
    }

    /** The user folders (one certificate each) of the device's certificate folder. */
    public static List<File> userFolders() {
        List<File> folders = new ArrayList<>();
        File[] issuers = root().listFiles();
        if (issuers != null)
            for (File issuer : issuers) {
                File[] users = new File(issuer, "USER").listFiles();
                if (users != null)
                    for (File user : users)
                        if (new File(user, "signCert.der").isFile())
                            folders.add(user);
            }
        return folders;
    }

    public static X509Certificate certificate(File user) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(Files.readAllBytes(new File(user, "signCert.der").toPath())));
    }

    /** The folder of the certificate with this subject DN (or CN), or null. */
    public static File find(String subject) throws Exception {
        for (File user : userFolders())
            if (hasSubject(user, subject))
                return user;
        return null;
    }

    static boolean hasSubject(File user, String subject) throws Exception {
        String name = certificate(user).getSubjectX500Principal().getName();
        return name.equalsIgnoreCase(subject) || XUtil.getCNFromRDN(name).equals(subject);
    }

    /** The private key of the first certificate that the password opens, or null. */
    public static PrivateKey openKey(String password, File[] whose) {
        return openKey(password, null, whose);
    }

    /** The same among the certificates with this subject DN (or CN), where one is given. */
    public static PrivateKey openKey(String password, String subject, File[] whose) {
        for (File user : userFolders())
            try {
                if (subject != null && !subject.isEmpty() && !hasSubject(user, subject))
                    continue;
                EncryptedPrivateKeyInfo info = EncryptedPrivateKeyInfo.getInstance(Files.readAllBytes(new File(user, "signPri.key").toPath()));
                PBEParameter pbe = PBEParameter.getInstance(info.getEncryptionAlgorithm().getParameters());
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(seed(false, password, pbe.getSalt(), pbe.getIterationCount().intValue(), info.getEncryptedData()));
                if (whose != null)
                    whose[0] = user;
                return KeyFactory.getInstance(certificate(user).getPublicKey().getAlgorithm()).generatePrivate(spec);
            } catch (Exception ignored) {
            }
        return null;
    }

    /**
     * Ignores all three arguments. It offers only the device folder (1401), or an empty string
     * when that folder does not exist, whatever media type is asked for.
     */
    public String getMediaList(int mediaType, int a, int b) {
        return root().isDirectory() ? String.valueOf(MEDIA_DEVICE) : "";
    }

    /** One line a certificate, tab-separated: see XDetailDataParser for the fields. */
    public String getCertTree(int mediaID, int a, int b, int format, String filter, Object extra) {
        StringBuilder tree = new StringBuilder();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (File user : userFolders())
            try {
                X509Certificate c = certificate(user);
                String subject = c.getSubjectX500Principal().getName(), issuer = c.getIssuerX500Principal().getName();
                String[] row = {String.valueOf(c.getVersion()), c.getSerialNumber().toString(16), c.getSigAlgName(), issuer,
                        day.format(c.getNotBefore()), day.format(c.getNotAfter()), XUtil.getCNFromRDN(subject), subject,
                        c.getPublicKey().getAlgorithm(), String.valueOf(c.getPublicKey().getEncoded().length * 8), policy(c),
                        XUtil.getCNFromRDN(issuer), c.getNotAfter().before(new Date()) ? "expired" : "valid",
                        new File(user, "signCert.der").getAbsolutePath(), new File(user, "signPri.key").getAbsolutePath(),
                        String.valueOf(mediaID), fingerprint(c), String.valueOf(c.getKeyUsage() != null && c.getKeyUsage()[0]),
                        String.valueOf((c.getNotAfter().getTime() - System.currentTimeMillis()) / 86400000L), "", "", ""};
                tree.append(String.join("\t", row)).append('\n');
            } catch (Exception ignored) {
            }
        return tree.toString();
    }

    static String policy(X509Certificate c) {
        byte[] ext = c.getExtensionValue("2.5.29.32");
        if (ext == null)
            return "";
        return org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(org.bouncycastle.asn1.ASN1OctetString.getInstance(ext).getOctets())
                .getPolicyInformation()[0].getPolicyIdentifier().getId();
    }

    static String fingerprint(X509Certificate c) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(c.getEncoded()))
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    public int deleteCertificateWithSubjectDN(int mediaID, int a, String subjectDN) {
        try {
            File user = find(subjectDN);
            if (user == null)
                return XCoreUtil.fail(ERR_NOT_FOUND, "certificate not found");
            XUtil.deleteDirectory(user);
            return 0;
        } catch (Exception e) {
            return XCoreUtil.fail(ERR_NOT_FOUND, e.getMessage());
        }
    }

    public int verifyPassword(int mediaType, String secureKeyID, byte[] checkSum, String password) {
        return openKey(XUtil.decryptPassword(password, checkSum), null) != null ? 0 : XCoreUtil.fail(ERR_PASSWORD, "wrong password");
    }

    /**
     * Re-encrypts the key of the first certificate that the old password opens, not one picked by
     * secureKeyID. The new password is stored as given, with no format check.
     */
    public int changePassword(int mediaType, String secureKeyID, byte[] checkSum, String oldPassword, String newPassword) {
        File[] whose = new File[1];
        PrivateKey key = openKey(XUtil.decryptPassword(oldPassword, checkSum), whose);
        if (key == null)
            return XCoreUtil.fail(ERR_PASSWORD, "wrong password");
        try {
            Files.write(new File(whose[0], "signPri.key").toPath(), encryptKey(key.getEncoded(), newPassword));
            return 0;
        } catch (Exception e) {
            return XCoreUtil.fail(ERR_PASSWORD, e.getMessage());
        }
    }

    /** A PKCS#8 key encrypted with a password as the folder keeps it: seedCBCWithSHA1 (1.2.410.200004.1.15). */
    public static byte[] encryptKey(byte[] pkcs8, String password) throws Exception {
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(SEED_CBC_WITH_SHA1, new PBEParameter(salt, 2048)),
                seed(true, password, salt, 2048, pkcs8)).getEncoded();
    }

    /** SEED-CBC with key and IV from PBKDF1-SHA1: key = DK[0..16], IV = SHA1(DK[16..20])[0..16]. */
    static byte[] seed(boolean encrypt, String password, byte[] salt, int iterations, byte[] data) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(password.getBytes(StandardCharsets.UTF_8));
        byte[] dk = sha1.digest(salt);
        for (int i = 1; i < iterations; i++)
            dk = sha1.digest(dk);
        byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(Arrays.copyOf(dk, 16)), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        length += cipher.doFinal(out, length);
        return Arrays.copyOf(out, length);
    }
}
