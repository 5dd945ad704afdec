// Replaces the e-signature API's SignatureTimeStampAttr: the unsigned signature time-stamp (CAdES-T): a token over the
// value of P_SIGNER_INFO's signature from the P_TSS_INFO server.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;

public class SignatureTimeStampAttr extends AttributeValue {

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return AttributeOIDs.id_aa_signatureTimeStampToken;
    }

    @Override
    public boolean isSigned() {
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        ESignerInfo signerInfo = param(AllEParameters.P_SIGNER_INFO);
        _setValue(TimeStampUtil.timeStamp(mAttParams, signerInfo.getSignature()));
    }
}
