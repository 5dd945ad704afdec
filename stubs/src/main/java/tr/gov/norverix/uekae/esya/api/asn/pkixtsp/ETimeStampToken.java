// Replaces the e-signature API's RFC 3161 time-stamp token parser (api.asn.pkixtsp.ETimeStampToken), over BouncyCastle.
package tr.gov.norverix.uekae.esya.api.asn.pkixtsp;

import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class ETimeStampToken {

    private final ECertificate tsaCertificate;

    /** A token: the encoded ContentInfo of its SignedData. */
    public ETimeStampToken(byte[] encoded) throws ESYAException {
        try {
            TimeStampToken token = new TimeStampToken(new CMSSignedData(encoded));
            Collection<X509CertificateHolder> matches = token.getCertificates().getMatches(token.getSID());
            tsaCertificate = matches.isEmpty() ? null : new ECertificate(matches.iterator().next().getEncoded());
        } catch (ESYAException e) {
            throw e;
        } catch (Exception e) {
            throw new ESYAException("Zaman damgası çözülemedi: " + e.getMessage(), e);
        }
    }

    /** The time-stamp authority's certificate embedded in the token; null when it is not embedded. */
    public ECertificate getTSACertificate() {
        return tsaCertificate;
    }
}
