// Replaces the e-signature API's X.509 CRL wrapper (api.asn.x509.ECRL), parsed by the JDK's CertificateFactory.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ECRL {

    private final X509CRL crl;

    /** A CRL in DER (or PEM). */
    public ECRL(byte[] encoded) throws ESYAException {
        try {
            crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(encoded));
        } catch (CertificateException | CRLException | RuntimeException e) {
            throw new ESYAException("SİL çözülemedi: " + e.getMessage(), e);
        }
    }

    public ECRL(File file) throws IOException, ESYAException {
        this(Files.readAllBytes(file.toPath()));
    }

    public byte[] getEncoded() {
        try {
            return crl.getEncoded();
        } catch (CRLException e) {
            throw new IllegalStateException(e);
        }
    }

    public X509CRL asX509CRL() {
        return crl;
    }
}
