// Replaces the e-signature API's signature.attribute.TimestampInfo: one time stamp of a signature (a signature
// time stamp inside it, or a document time stamp over it).
package tr.gov.norverix.uekae.esya.api.signature.attribute;

import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class TimestampInfo {

    private final byte[] mToken;

    /** aToken: the time-stamp token, a ContentInfo holding a SignedData. */
    public TimestampInfo(byte[] aToken) {
        mToken = aToken.clone();
    }

    /** The token's SignedData, with the time-stamp authority's certificates. */
    public ESignedData getSignedData() throws ESYAException {
        return new ESignedData(mToken);
    }
}
