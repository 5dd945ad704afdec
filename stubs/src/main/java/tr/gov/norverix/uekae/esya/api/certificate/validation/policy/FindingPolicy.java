// Replaces the finding part of a validation policy of the e-signature API's certificate
// validation (the type returned by ValidationPolicy.bulmaPolitikasiAl()).
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * The finders of a validation policy: trusted (root) certificates, other certificates, CRLs.
 */
public class FindingPolicy {
    private final List<PolicyClassInfo> mTrustedCertificateFinders = new ArrayList<>();
    private final List<PolicyClassInfo> mCertificateFinders = new ArrayList<>();
    private final List<PolicyClassInfo> mCRLFinders = new ArrayList<>();

    public List<PolicyClassInfo> getTrustedCertificateFinders() {
        return mTrustedCertificateFinders;
    }

    public List<PolicyClassInfo> getCertificateFinders() {
        return mCertificateFinders;
    }

    public List<PolicyClassInfo> getCRLFinders() {
        return mCRLFinders;
    }
}
