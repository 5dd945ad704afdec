// Replaces the e-signature API's SignedDataValidationResult: the results of all signers of a SignedData.
package tr.gov.norverix.uekae.esya.api.cmssignature.validation;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class SignedDataValidationResult {

    private final List<SignatureValidationResult> mResults;

    SignedDataValidationResult(List<SignatureValidationResult> aResults) {
        mResults = aResults;
    }

    public SignedData_Status getSDStatus() {
        boolean allValid = !mResults.isEmpty();
        for (SignatureValidationResult result : mResults) {
            allValid &= result.getResultType() == ValidationResultType.VALID;
        }
        return allValid ? SignedData_Status.ALL_VALID : SignedData_Status.NOT_ALL_VALID;
    }

    public List<SignatureValidationResult> getSDValidationResults() {
        return mResults;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("İmzalı veri doğrulama sonucu: ").append(getSDStatus()).append('\n');
        for (SignatureValidationResult result : mResults) {
            sb.append(result);
        }
        return sb.toString();
    }
}
