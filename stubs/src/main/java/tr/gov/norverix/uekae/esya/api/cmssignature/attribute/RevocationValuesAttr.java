// Replaces the e-signature API's RevocationValuesAttr: the unsigned revocation-values (CAdES-X-L): the CRLs and OCSP
// responses in P_CERTIFICATE_REVOCATION_LIST.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class RevocationValuesAttr extends AttributeValue {

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_ets_revocationValues;
    }

    @Override
    public boolean isSigned() {
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        _setValue(AttributeUtil.createRevocationValues(param(AllEParameters.P_CERTIFICATE_REVOCATION_LIST)).toASN1());
    }
}
