// Replaces the validation settings of the e-signature API's XML signature configuration. Only
// the certificate validation policies so far.
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;

/**
 * How XML signatures are validated: the certificate validation policies.
 */
public class ValidationConfig {
    private CertValidationPolicies mCertValidationPolicies;

    public CertValidationPolicies getCertValidationPolicies() {
        return mCertValidationPolicies;
    }

    public void setCertValidationPolicies(CertValidationPolicies aPolicies) {
        mCertValidationPolicies = aPolicies;
    }
}
