// Replaces the e-signature API's ContainerValidationResult: the result of each signature of a container and their sum.
package tr.gov.norverix.uekae.esya.api.signature;

import java.util.ArrayList;
import java.util.List;

public class ContainerValidationResult {

    private final List<ValidationResultType> mTypes = new ArrayList<>();
    private final StringBuilder mReport = new StringBuilder();

    /** Records the result of one signature: its type and the checks made, one a line. */
    public void addResult(Signature aSignature, ValidationResultType aType, String aChecks) {
        mTypes.add(aType);
        mReport.append("İmza ").append(mTypes.size()).append(" (")
                .append(aSignature.getSignerCertificate() == null ? "imzacı sertifikası yok"
                        : aSignature.getSignerCertificate().getSubject().stringValue())
                .append("): ").append(aType).append('\n').append(aChecks);
    }

    /** ALL_VALID when every signature is valid; CONTAINS_INCOMPLETE also when there is none. */
    public ContainerValidationResultType getResultType() {
        if (mTypes.contains(ValidationResultType.INVALID)) {
            return ContainerValidationResultType.CONTAINS_INVALID;
        }
        return mTypes.isEmpty() || mTypes.contains(ValidationResultType.INCOMPLETE)
                ? ContainerValidationResultType.CONTAINS_INCOMPLETE : ContainerValidationResultType.ALL_VALID;
    }

    @Override
    public String toString() {
        return getResultType() + (mTypes.isEmpty() ? ": imza bulunamadı\n" : "\n") + mReport;
    }
}
