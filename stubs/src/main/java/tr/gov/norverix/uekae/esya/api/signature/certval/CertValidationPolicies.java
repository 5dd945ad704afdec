// Replaces CertValidationPolicies of the e-signature API: the certificate validation policy to
// use for each type of certificate.
package tr.gov.norverix.uekae.esya.api.signature.certval;

import java.util.HashMap;
import java.util.Map;

import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;

/**
 * Validation policies by certificate type name; the type null is the default.
 */
public class CertValidationPolicies {

    public enum CertificateType {
        DEFAULT,
        MaliMuhurCertificate
    }

    private final Map<String, ValidationPolicy> mPolicies = new HashMap<>();

    /** Registers aPolicy for aCertificateType; null or DEFAULT sets the default. */
    public void register(String aCertificateType, ValidationPolicy aPolicy) {
        mPolicies.put(aCertificateType == null ? CertificateType.DEFAULT.name() : aCertificateType, aPolicy);
    }

    /** The policy of aCertificateType, else the default, else null. */
    public ValidationPolicy getPolicy(String aCertificateType) {
        ValidationPolicy policy = aCertificateType == null ? null : mPolicies.get(aCertificateType);
        return policy != null ? policy : mPolicies.get(CertificateType.DEFAULT.name());
    }
}
