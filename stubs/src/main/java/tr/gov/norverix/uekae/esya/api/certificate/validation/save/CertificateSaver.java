// Replaces CertificateSaver of the e-signature API's certificate validation: the base of the
// classes a policy names to keep the issuer certificates a validation used.
package tr.gov.norverix.uekae.esya.api.certificate.validation.save;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyComponent;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * Keeps a certificate that validation found on a path.
 */
public abstract class CertificateSaver extends PolicyComponent {

    public void addCertificate(ECertificate aCertificate) throws ESYAException {
        _addCertificate(aCertificate);
    }

    protected abstract void _addCertificate(ECertificate aCertificate) throws ESYAException;
}
