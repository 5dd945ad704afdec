// Part of the replacement of the e-signature API's certificate validation: the common base of
// the finders and savers a validation policy names, holding their parameters.
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

/**
 * A finder or saver created from a policy entry. Subclasses read their parameters from
 * {@link #mParameters}.
 */
public abstract class PolicyComponent {
    protected PolicyParameters mParameters = new PolicyParameters();

    public void setParameters(PolicyParameters aParameters) {
        mParameters = aParameters;
    }
}
