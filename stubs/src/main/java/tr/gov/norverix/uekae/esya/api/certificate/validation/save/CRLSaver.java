// Replaces CRLSaver of the e-signature API's certificate validation: the base of the classes a
// policy names to keep the CRLs a validation used.
package tr.gov.norverix.uekae.esya.api.certificate.validation.save;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.PolicyComponent;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * Keeps a CRL that validation used for a revocation check.
 */
public abstract class CRLSaver extends PolicyComponent {

    public void addCRL(ECRL aCRL) throws ESYAException {
        _addCRL(aCRL);
    }

    protected abstract void _addCRL(ECRL aCRL) throws ESYAException;
}
