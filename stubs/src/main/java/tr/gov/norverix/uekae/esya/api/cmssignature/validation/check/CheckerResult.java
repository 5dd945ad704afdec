// Replaces the e-signature API's CheckerResult: the outcome of one check of a signature (name, result, explanation).
package tr.gov.norverix.uekae.esya.api.cmssignature.validation.check;

import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class CheckerResult {

    private final String mCheckerName;
    private final ValidationResultType mResultType;
    private final String mMessage;

    public CheckerResult(String aCheckerName, ValidationResultType aResultType, String aMessage) {
        mCheckerName = aCheckerName;
        mResultType = aResultType;
        mMessage = aMessage;
    }

    public ValidationResultType getResultType() {
        return mResultType;
    }

    /** The checker's name, then its explanation on the second line. */
    @Override
    public String toString() {
        return mCheckerName + "\n\t" + mMessage;
    }
}
