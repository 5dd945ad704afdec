// Replaces the parameter list of a policy entry of the e-signature API's certificate validation
// (the type of PolicyClassInfo.getParameters() and of the finders' and savers' mParameters).
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named string parameters of one finder or saver of a validation policy, in file order.
 */
public class PolicyParameters {
    private final Map<String, String> mValues = new LinkedHashMap<>();

    /** The value, or null when the parameter is absent. */
    public String getParameterAsString(String aName) {
        return mValues.get(aName);
    }

    /** Sets the value, replacing an earlier one of the same name. */
    public void addParameter(String aName, String aValue) {
        mValues.put(aName, aValue);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
