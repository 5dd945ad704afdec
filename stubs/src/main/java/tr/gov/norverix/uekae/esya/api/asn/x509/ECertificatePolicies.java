// Replaces the e-signature API's certificatePolicies wrapper (api.asn.x509.ECertificatePolicies), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.x509;

import org.bouncycastle.asn1.x509.CertificatePolicies;

import tr.gov.norverix.uekae.esya.asn.x509.PolicyInformation;

public class ECertificatePolicies {

    private final org.bouncycastle.asn1.x509.PolicyInformation[] policies;

    public ECertificatePolicies(CertificatePolicies policies) {
        this.policies = policies.getPolicyInformation();
    }

    public int getPolicyInformationCount() {
        return policies.length;
    }

    /** The entry at the index, in certificate order. */
    public PolicyInformation getPolicyInformation(int index) {
        return new PolicyInformation(policies[index]);
    }
}
