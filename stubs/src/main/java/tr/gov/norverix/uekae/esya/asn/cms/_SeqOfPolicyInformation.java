// Replaces the e-signature API's generated ASN.1 class _SeqOfPolicyInformation (SEQUENCE OF PolicyInformation), as a BouncyCastle value.
package tr.gov.norverix.uekae.esya.asn.cms;

import org.bouncycastle.asn1.ASN1Encodable;

import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class _SeqOfPolicyInformation extends BcAsn1Type {

    public _SeqOfPolicyInformation(ASN1Encodable value) {
        super(value);
    }
}
