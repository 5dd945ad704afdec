// Replaces CRLFinder of the e-signature API's certificate validation: the base of the classes a
// policy names to find certificate revocation lists.
package tr.gov.norverix.uekae.esya.api.certificate.validation.find.crl;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyComponent;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * Finds CRLs that may tell the revocation status of a certificate.
 */
public abstract class CRLFinder extends PolicyComponent {

    /** The CRLs this finder gives for aCertificate; never null. */
    public List<ECRL> findCRL(ECertificate aCertificate) throws ESYAException {
        return _findCRL(aCertificate);
    }

    protected abstract List<ECRL> _findCRL(ECertificate aCertificate) throws ESYAException;
}
