// Replaces ValidationResult of the e-signature API's XML signature part: the outcome of verifying an XML signature,
// with one line per check made.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.util.List;

import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class ValidationResult {
    private final ValidationResultType mResultType;
    private final List<String> mChecks;

    public ValidationResult(ValidationResultType aResultType, List<String> aChecks) {
        mResultType = aResultType;
        mChecks = aChecks;
    }

    /** VALID when every check passed; INVALID when one failed; INCOMPLETE when one could not be made. */
    public ValidationResultType getResultType() {
        return mResultType;
    }

    @Override
    public String toString() {
        return "XML imza doğrulama sonucu: " + mResultType + "\n" + String.join("\n", mChecks);
    }
}
