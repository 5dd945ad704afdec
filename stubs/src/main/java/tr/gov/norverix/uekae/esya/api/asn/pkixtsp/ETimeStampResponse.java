// Replaces the e-signature API's RFC 3161 TimeStampResp wrapper (api.asn.pkixtsp.ETimeStampResponse), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.pkixtsp;

import org.bouncycastle.asn1.tsp.TimeStampResp;

import tr.gov.norverix.uekae.esya.api.asn.cms.EContentInfo;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.asn.cms.ContentInfo;

public class ETimeStampResponse {

    private final TimeStampResp response;

    public ETimeStampResponse(byte[] encoded) throws ESYAException {
        try {
            response = TimeStampResp.getInstance(encoded);
        } catch (RuntimeException e) {
            throw new ESYAException("Zaman damgası yanıtı çözülemedi: " + e.getMessage(), e);
        }
    }

    /** The time-stamp token (a ContentInfo of SignedData); null when the authority gave none. */
    public EContentInfo getContentInfo() {
        return response.getTimeStampToken() == null ? null
                : new EContentInfo(new ContentInfo(response.getTimeStampToken()));
    }
}
