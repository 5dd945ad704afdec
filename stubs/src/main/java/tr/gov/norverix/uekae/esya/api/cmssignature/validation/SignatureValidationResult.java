// Replaces the e-signature API's SignatureValidationResult: the checks of one signer and their outcome.
package tr.gov.norverix.uekae.esya.api.cmssignature.validation;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.check.CheckerResult;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class SignatureValidationResult {

    private final ECertificate mSignerCertificate;
    private final List<CheckerResult> mCheckerResults = new ArrayList<>();
    private CertificateStatusInfo mCertificateStatusInfo;

    SignatureValidationResult(ECertificate aSignerCertificate) {
        mSignerCertificate = aSignerCertificate;
    }

    void add(CheckerResult aResult) {
        mCheckerResults.add(aResult);
    }

    void setCertificateStatusInfo(CertificateStatusInfo aInfo) {
        mCertificateStatusInfo = aInfo;
    }

    public ECertificate getSignerCertificate() {
        return mSignerCertificate;
    }

    /** null when the certificate was not validated. */
    public CertificateStatusInfo getCertificateStatusInfo() {
        return mCertificateStatusInfo;
    }

    public List<CheckerResult> getCheckerResults() {
        return mCheckerResults;
    }

    /** INVALID when a check failed, INCOMPLETE when one could not be made, else VALID. */
    public ValidationResultType getResultType() {
        ValidationResultType type = ValidationResultType.VALID;
        for (CheckerResult result : mCheckerResults) {
            if (result.getResultType() == ValidationResultType.INVALID) {
                return ValidationResultType.INVALID;
            }
            if (result.getResultType() == ValidationResultType.INCOMPLETE) {
                type = ValidationResultType.INCOMPLETE;
            }
        }
        return type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("İmzacı: ")
                .append(mSignerCertificate == null ? "-" : mSignerCertificate.getSubject().stringValue())
                .append("\nSonuç: ").append(getResultType()).append('\n');
        for (CheckerResult result : mCheckerResults) {
            sb.append("  ").append(result.getResultType()).append(": ").append(result.toString().replace("\n\t", " - ")).append('\n');
        }
        return sb.toString();
    }
}
