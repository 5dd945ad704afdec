// Replaces the e-signature API's AttributeUtil: helpers that build parts of the CAdES attributes.
package tr.gov.norverix.uekae.esya.api.cmssignature.attribute;

import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.util.DigestUtil;

public class AttributeUtil {

    /** The hash of aData under aAlg, as an OtherHashValue / certHash holds it. */
    public static byte[] createOtherHashValue(byte[] aData, DigestAlg aAlg) throws CMSSignatureException {
        try {
            return DigestUtil.digest(aAlg, aData);
        } catch (Exception e) {
            throw new CMSSignatureException("Özet alınamadı: " + aAlg, e);
        }
    }
}
