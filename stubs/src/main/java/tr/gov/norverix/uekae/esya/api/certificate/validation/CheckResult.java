// Replaces CheckResult of the e-signature API's certificate validation: the outcome of one check
// of one certificate.
package tr.gov.norverix.uekae.esya.api.certificate.validation;

/**
 * One check (validity period, signature, CA, trusted root, revocation) of one certificate of the
 * path. A failed check carries the status it gives the whole validation.
 */
public class CheckResult {
    private final String mCheckText;
    private final String mResultText;
    private final CertificateStatus mFailStatus;

    /** aFailStatus is null for a successful check. */
    public CheckResult(String aCheckText, String aResultText, CertificateStatus aFailStatus) {
        mCheckText = aCheckText;
        mResultText = aResultText;
        mFailStatus = aFailStatus;
    }

    public boolean isSuccessful() {
        return mFailStatus == null;
    }

    public String getResultText() {
        return mResultText;
    }

    /** The status a failure gives, null when successful. */
    public CertificateStatus getFailStatus() {
        return mFailStatus;
    }

    @Override
    public String toString() {
        return mCheckText + ": " + (isSuccessful() ? "BAŞARILI" : "BAŞARISIZ") + " - " + mResultText;
    }
}
