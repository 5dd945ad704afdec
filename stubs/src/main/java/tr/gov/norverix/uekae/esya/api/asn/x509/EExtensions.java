// Replaces the e-signature API's certificate extensions wrapper (api.asn.x509.EExtensions), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extensions;

public class EExtensions {

    private final Extensions extensions;

    public EExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    /** The certificatePolicies extension; null when absent. */
    public ECertificatePolicies getCertificatePolicies() {
        CertificatePolicies policies = CertificatePolicies.fromExtensions(extensions);
        return policies == null ? null : new ECertificatePolicies(policies);
    }
}
