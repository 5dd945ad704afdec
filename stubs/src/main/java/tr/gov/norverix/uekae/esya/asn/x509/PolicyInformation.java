// Replaces the e-signature API's generated ASN.1 class PolicyInformation (X.509 certificatePolicies entry).
package tr.gov.norverix.uekae.esya.asn.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.common.OID;
import tr.gov.norverix.uekae.esya.asn.util.BcAsn1Type;

public class PolicyInformation extends BcAsn1Type {

    public Asn1ObjectIdentifier policyIdentifier;
    private ASN1Sequence policyQualifiers;

    public PolicyInformation(org.bouncycastle.asn1.x509.PolicyInformation value) {
        setASN1(value.toASN1Primitive());
    }

    @Override
    public ASN1Encodable toASN1() {
        return new org.bouncycastle.asn1.x509.PolicyInformation(
                new ASN1ObjectIdentifier(policyIdentifier.toXMLValue()), policyQualifiers);
    }

    @Override
    protected void setASN1(ASN1Primitive value) {
        org.bouncycastle.asn1.x509.PolicyInformation info = org.bouncycastle.asn1.x509.PolicyInformation.getInstance(value);
        policyIdentifier = new Asn1ObjectIdentifier(OID.parse(info.getPolicyIdentifier().getId()).getValue());
        policyQualifiers = info.getPolicyQualifiers();
    }
}
