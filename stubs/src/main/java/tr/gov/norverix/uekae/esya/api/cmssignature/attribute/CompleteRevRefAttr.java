// Replaces the e-signature API's CompleteRevRefAttr: the unsigned complete-revocation-references (CAdES-C) of the CRLs
// and OCSP responses in P_CERTIFICATE_REVOCATION_LIST, hashed with P_DIGEST_ALGORITHM.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class CompleteRevRefAttr extends AttributeValue {

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_revocationRefs;
    }

    @Override
    public boolean isSigned() {
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        _setValue(AttributeUtil.createRevocationReferences(param(AllEParameters.P_CERTIFICATE_REVOCATION_LIST),
                param(AllEParameters.P_DIGEST_ALGORITHM)).toASN1());
    }
}
