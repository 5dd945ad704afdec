// Replaces the e-signature API's ArchiveTimeStampAttr: the unsigned archive time-stamp (v1, CAdES-A, ETSI TS 101 733) over P_SIGNED_DATA and its
// signer P_SIGNER_INFO with the unsigned attributes it has so far (what it covers: TimeStampUtil), from the P_TSS_INFO
// server; a detached signature's content is P_EXTERNAL_CONTENT, else P_CONTENT.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;

public class ArchiveTimeStampAttr extends AttributeValue {

    public static final Asn1ObjectIdentifier OID = AttributeOIDs.id_aa_ets_archiveTimestamp;

    @Override
    public Asn1ObjectIdentifier getAttributeOID() {
        return OID;
    }

    @Override
    public boolean isSigned() {
        return false;
    }

    @Override
    public void setValue() throws CMSSignatureException {
        ESignedData signedData = param(AllEParameters.P_SIGNED_DATA);
        SignerInfo signerInfo = SignerInfo.getInstance(this.<ESignerInfo>param(AllEParameters.P_SIGNER_INFO).toASN1());
        Object external = mAttParams.get(EParameters.P_EXTERNAL_CONTENT) != null ? mAttParams.get(EParameters.P_EXTERNAL_CONTENT)
                : mAttParams.get(AllEParameters.P_CONTENT);
        _setValue(TimeStampUtil.timeStamp(mAttParams, TimeStampUtil.archiveData(isV2(), SignedData.getInstance(signedData.toASN1()), signerInfo,
                TimeStampUtil.unsignedAttributes(signerInfo).size(), (ISignable) external)));
    }

    /** v1 here; the v2 attribute covers the same data in its v2 form. */
    protected boolean isV2() {
        return false;
    }
}
