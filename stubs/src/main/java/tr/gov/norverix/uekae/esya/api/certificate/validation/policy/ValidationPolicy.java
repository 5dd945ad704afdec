// Replaces ValidationPolicy of the e-signature API's certificate validation: the in-memory
// policy that PolicyReader reads.
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Which classes find trusted roots, certificates and CRLs, and which save what validation used.
 */
public class ValidationPolicy {
    private final FindingPolicy mFindingPolicy = new FindingPolicy();
    private final List<PolicyClassInfo> mCertificateSavers = new ArrayList<>();
    private final List<PolicyClassInfo> mCRLSavers = new ArrayList<>();

    /** The finding policy ("bulma politikası"). */
    public FindingPolicy bulmaPolitikasiAl() {
        return mFindingPolicy;
    }

    public List<PolicyClassInfo> getCertificateSavers() {
        return mCertificateSavers;
    }

    public List<PolicyClassInfo> getCRLSavers() {
        return mCRLSavers;
    }
}
