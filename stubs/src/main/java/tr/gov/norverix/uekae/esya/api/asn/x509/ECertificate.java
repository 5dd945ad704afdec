// Replaces the e-signature API's X.509 certificate wrapper (api.asn.x509.ECertificate): parsed by the JDK's
// CertificateFactory (DER or PEM), fields read through BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x500.X500Name;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ECertificate {

    /** certificatePolicies OID of fiscal-seal ("mali mühür") certificates. */
    private static final String MALI_MUHUR_POLICY = "2.16.792.1.2.1.1.5.7.4.1";

    private final X509Certificate x509;
    private final Certificate certificate;

    /** A certificate in DER (or PEM). */
    public ECertificate(byte[] encoded) throws ESYAException {
        try {
            x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(encoded));
            certificate = Certificate.getInstance(x509.getEncoded());
        } catch (CertificateException | RuntimeException e) {
            throw new ESYAException("Sertifika çözülemedi: " + e.getMessage(), e);
        }
    }

    public ECertificate(File file) throws IOException, ESYAException {
        this(Files.readAllBytes(file.toPath()));
    }

    public byte[] getEncoded() {
        try {
            return x509.getEncoded();
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    public EName getSubject() {
        return new EName(certificate.getSubject());
    }

    public EName getIssuer() {
        return new EName(certificate.getIssuer());
    }

    /** The cRLIssuer of the first CRL distribution point naming one, else the certificate's issuer. */
    public EName getCRLIssuer() {
        CRLDistPoint points = CRLDistPoint.fromExtensions(getBCExtensions());
        for (DistributionPoint point : points == null ? new DistributionPoint[0] : points.getDistributionPoints()) {
            for (GeneralName name : point.getCRLIssuer() == null ? new GeneralName[0] : point.getCRLIssuer().getNames()) {
                if (name.getTagNo() == GeneralName.directoryName) {
                    return new EName(X500Name.getInstance(name.getName()));
                }
            }
        }
        return getIssuer();
    }

    public BigInteger getSerialNumber() {
        return x509.getSerialNumber();
    }

    /** The serial number in hexadecimal, lower case, without leading zeros. */
    public String getSerialNumberHex() {
        return x509.getSerialNumber().toString(16);
    }

    public Calendar getNotBefore() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(x509.getNotBefore());
        return calendar;
    }

    public Calendar getNotAfter() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(x509.getNotAfter());
        return calendar;
    }

    public X509Certificate asX509Certificate() {
        return x509;
    }

    public EExtensions getExtensions() {
        return new EExtensions(getBCExtensions());
    }

    /** True when the certificate policies name the fiscal-seal policy. */
    public boolean isMaliMuhurCertificate() {
        CertificatePolicies policies = CertificatePolicies.fromExtensions(getBCExtensions());
        for (PolicyInformation info : policies == null ? new PolicyInformation[0] : policies.getPolicyInformation()) {
            if (MALI_MUHUR_POLICY.equals(info.getPolicyIdentifier().getId())) {
                return true;
            }
        }
        return false;
    }

    /** The OCSP responder URLs of the authority information access extension. */
    public List<String> getOCSPAdresses() {
        List<String> urls = new ArrayList<>();
        AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(getBCExtensions());
        for (AccessDescription ad : aia == null ? new AccessDescription[0] : aia.getAccessDescriptions()) {
            if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
                    && ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                urls.add(ad.getAccessLocation().getName().toString());
            }
        }
        return urls;
    }

    /** The BouncyCastle value. */
    public Certificate toASN1() {
        return certificate;
    }

    private Extensions getBCExtensions() {
        Extensions extensions = certificate.getTBSCertificate().getExtensions();
        return extensions == null ? new Extensions(new org.bouncycastle.asn1.x509.Extension[0]) : extensions;
    }

    /** Certificates are equal when their encodings are. */
    @Override
    public boolean equals(Object o) {
        return o instanceof ECertificate && Arrays.equals(getEncoded(), ((ECertificate) o).getEncoded());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }

    @Override
    public String toString() {
        return "Sertifika [" + getSubject().stringValue() + ", seri no " + getSerialNumberHex() + "]";
    }
}
