// Replaces the e-signature API's Signer: one SignerInfo of a BaseSignedData; upgrading it waits for the time-stamp levels.
package tr.gov.norverix.uekae.esya.api.cmssignature.signature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignerInfo;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;

import tr.gov.norverix.uekae.esya.api.asn.cms.EAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSUtil;

public class Signer {

    private final BaseSignedData mSignedData;
    private final int mIndex;

    Signer(BaseSignedData aSignedData, int aIndex) {
        mSignedData = aSignedData;
        mIndex = aIndex;
    }

    /** The signed and then the unsigned attributes of this type. */
    public List<EAttribute> getAttribute(Asn1ObjectIdentifier aOid) {
        SignerInfo signerInfo = mSignedData.getSignerInfo(mIndex);
        List<EAttribute> result = new ArrayList<>();
        for (ASN1Set set : new ASN1Set[]{signerInfo.getAuthenticatedAttributes(), signerInfo.getUnauthenticatedAttributes()}) {
            if (set != null) {
                for (ASN1Encodable e : set) {
                    Attribute attribute = Attribute.getInstance(e);
                    if (attribute.getAttrType().getId().equals(aOid.toXMLValue())) {
                        result.add(CMSUtil.toEAttribute(attribute));
                    }
                }
            }
        }
        return result;
    }

    public void convert(ESignatureType aType, Map<String, Object> aParams) throws CMSSignatureException {
        throw new CMSSignatureException("İmza " + aType + " tipine yükseltilemiyor: zaman damgalı ve uzun dönemli imza tipleri henüz desteklenmiyor");
    }
}
