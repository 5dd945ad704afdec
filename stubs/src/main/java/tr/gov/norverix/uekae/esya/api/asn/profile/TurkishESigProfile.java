// Replaces the e-signature API's Turkish electronic-signature profiles (api.asn.profile.TurkishESigProfile).
package tr.gov.norverix.uekae.esya.api.asn.profile;

import tr.gov.norverix.uekae.esya.api.common.OID;

public enum TurkishESigProfile {
    /** The project names no policy OID for P1. */
    P1_1(null),
    P2_1("2.16.792.1.61.0.1.5070.3.1.1"),
    P3_1("2.16.792.1.61.0.1.5070.3.2.1"),
    P4_1("2.16.792.1.61.0.1.5070.3.3.1");

    private final String policyOid;

    TurkishESigProfile(String policyOid) {
        this.policyOid = policyOid;
    }

    /** The signature policy OID, as the XAdES signer of the project names it; null for P1. */
    public int[] getOID() {
        return policyOid == null ? null : OID.parse(policyOid).getValue();
    }
}
