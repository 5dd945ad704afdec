/*
 * Obtains timestamp tokens from a server described by KepSignatureTimestampConfig. The constructor
 * builds a TSClient with the host, customer credentials and digest algorithm from the config.
 * getMessageDigest gives a JDK digest of the same algorithm name for computing the imprint, and
 * getTimeStampToken sends that imprint, returns the encoded token and updates tokenSizeEstimate
 * for the next reservation.
 */
package tr.gov.quabeto.kep.signature.norverix.pdf;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampResponse;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSClient;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;

public class TSAClientImpl {

    /**
     * Five percent headroom over the last token size.
     */
    private static final float ESTIMATE_CONST = 1.05f;

    private TSClient tsClient;
    private KepSignatureTimestampConfig timestampConfig;

    /**
     * Used until the first token is fetched; after that it follows the last token's size.
     */
    private int tokenSizeEstimate = 4096;

    public TSAClientImpl(KepSignatureTimestampConfig config) {
        timestampConfig = config;

        tsClient = new TSClient();

        tsClient.setDefaultSettings(
                new TSSettings(timestampConfig.host(), timestampConfig.customer(), timestampConfig.customerPassword(),
                        DigestAlg.fromName(timestampConfig.hashAlg())));
    }

    public int getTokenSizeEstimate() {
        return tokenSizeEstimate;
    }

    public MessageDigest getMessageDigest() throws GeneralSecurityException {

        // hashAlg must be a name both DigestAlg.fromName and the JDK accept; an unknown JDK name
        // raises NoSuchAlgorithmException here.
        return MessageDigest.getInstance(timestampConfig.hashAlg());
    }

    public byte[] getTimeStampToken(byte[] imprint) throws Exception {

        ETimeStampResponse eTimeStampResponse = tsClient.timestamp(imprint);
        byte[] tokenValue = eTimeStampResponse.getContentInfo().getEncoded();
        // The cast truncates, for example a 3000-byte token gives (int)(3000 * 1.05f) = 3150.
        tokenSizeEstimate = (int) (tokenValue.length * ESTIMATE_CONST);
        return tokenValue;
    }

}
