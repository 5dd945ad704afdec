// Replaces CertificateFinder of the e-signature API's certificate validation: the base of the
// classes a policy names to find certificates (trusted roots and issuer candidates).
package tr.gov.norverix.uekae.esya.api.certificate.validation.find.certificate;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyComponent;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * Finds certificates that may lie on the path of a certificate.
 */
public abstract class CertificateFinder extends PolicyComponent {

    /** The certificates this finder gives for aCertificate; never null. */
    public List<ECertificate> findCertificate(ECertificate aCertificate) throws ESYAException {
        return _findCertificate(aCertificate);
    }

    protected abstract List<ECertificate> _findCertificate(ECertificate aBaseCertificate) throws ESYAException;
}
