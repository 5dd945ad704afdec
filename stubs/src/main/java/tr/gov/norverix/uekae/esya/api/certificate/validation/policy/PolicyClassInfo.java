// Replaces PolicyClassInfo of the e-signature API's certificate validation: one class entry of a
// validation policy.
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

/**
 * A finder or saver of a validation policy: its fully qualified class name and its parameters.
 * The validation system creates the class by reflection and hands it the parameters.
 */
public class PolicyClassInfo {
    private final String mClassName;
    private final PolicyParameters mParameters;

    public PolicyClassInfo(String aClassName, PolicyParameters aParameters) {
        mClassName = aClassName;
        mParameters = aParameters;
    }

    public String getClassName() {
        return mClassName;
    }

    /** The live parameters: a change here changes the policy. */
    public PolicyParameters getParameters() {
        return mParameters;
    }

    @Override
    public String toString() {
        return mClassName + mParameters;
    }
}
