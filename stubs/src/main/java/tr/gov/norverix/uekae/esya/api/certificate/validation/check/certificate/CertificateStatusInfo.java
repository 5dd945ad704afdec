// Replaces CertificateStatusInfo of the e-signature API's certificate validation: the result of
// validating one certificate.
package tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CheckResult;

/**
 * The checks run on a certificate and its path at a validation time, the path found (the
 * certificate first, the trusted root last) and the CRLs used. The status is that of the first
 * failed check, VALID when none failed.
 */
public class CertificateStatusInfo {
    private final ECertificate mCertificate;
    private final Calendar mValidationTime;
    private final List<CheckResult> mDetails = new ArrayList<>();
    private final List<ECertificate> mCertificatePath = new ArrayList<>();
    private final List<ECRL> mCRLs = new ArrayList<>();
    private final List<Object> mOCSPResponseInfoList = new ArrayList<>();

    public CertificateStatusInfo(ECertificate aCertificate, Calendar aValidationTime) {
        mCertificate = aCertificate;
        mValidationTime = aValidationTime;
    }

    public CertificateStatus getCertificateStatus() {
        for (CheckResult result : mDetails) {
            if (!result.isSuccessful()) {
                return result.getFailStatus();
            }
        }
        return CertificateStatus.VALID;
    }

    /** The status in words with the validation time. */
    public String getDetailedMessage() {
        return getCertificateStatus().getDescription() + " (Doğrulama zamanı: "
                + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(mValidationTime.getTime()) + ")";
    }

    /** Every check run, in order; add to it to record a check. */
    public List<CheckResult> getDetails() {
        return mDetails;
    }

    public ECertificate getCertificate() {
        return mCertificate;
    }

    /** The path found: the certificate first, then its issuers; a trusted root last if reached. */
    public List<ECertificate> getCertificatePath() {
        return mCertificatePath;
    }

    /** The CRLs the revocation checks used. */
    public List<ECRL> getCRLs() {
        return mCRLs;
    }

    /** OCSP responses used; this validation checks revocation with CRLs only, so it stays empty. */
    public List<Object> getOCSPResponseInfoList() {
        return mOCSPResponseInfoList;
    }

    public String checkResultsToString() {
        StringBuilder sb = new StringBuilder();
        for (CheckResult result : mDetails) {
            sb.append(result).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "Sertifika: " + mCertificate.getSubject().stringValue() + "\nDurum: " + getCertificateStatus()
                + " - " + getDetailedMessage() + "\n" + checkResultsToString();
    }
}
