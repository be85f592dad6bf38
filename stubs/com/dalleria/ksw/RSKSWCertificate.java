// Stand-in for the certificate SDK's certificate: an X.509 certificate read with the JDK, with its
// file path on the device when it was read from there.
package com.dalleria.ksw;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CertificatePolicies;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class RSKSWCertificate {
    private final X509Certificate certificate;
    private final String certPath;

    public RSKSWCertificate(byte[] der, String certPath) throws RSKSWException {
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new RSKSWException(-8001);
        }
        this.certPath = certPath;
    }

    public String getSubjectDn() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** The first certificate policy's OID, or "" when there is none. */
    public String getPolicy() {
        byte[] extension = certificate.getExtensionValue("2.5.29.32");
        if (extension == null)
            return "";
        return CertificatePolicies.getInstance(ASN1OctetString.getInstance(extension).getOctets())
                .getPolicyInformation()[0].getPolicyIdentifier().getId();
    }

    public String getCertPath() {
        return certPath;
    }

    public X509Certificate getX509() {
        return certificate;
    }
}
