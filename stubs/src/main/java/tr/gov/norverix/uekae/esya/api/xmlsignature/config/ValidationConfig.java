// Replaces the validation settings of the e-signature API's XML signature configuration: the certificate
// validation policies and whether verify validates the signer's certificate.
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;

public class ValidationConfig {
    private CertValidationPolicies mCertValidationPolicies;
    private boolean mValidateCertificate = true;

    public CertValidationPolicies getCertValidationPolicies() {
        return mCertValidationPolicies;
    }

    public void setCertValidationPolicies(CertValidationPolicies aPolicies) {
        mCertValidationPolicies = aPolicies;
    }

    public boolean isValidateCertificate() {
        return mValidateCertificate;
    }

    public void setValidateCertificate(boolean aValidateCertificate) {
        mValidateCertificate = aValidateCertificate;
    }
}
