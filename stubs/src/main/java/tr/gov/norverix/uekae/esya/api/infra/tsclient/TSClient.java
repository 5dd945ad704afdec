// Replaces the e-signature API's TSClient: an RFC 3161 time-stamp client over HTTP (BouncyCastle tsp, the JDK's
// HttpURLConnection). The request carries the digest given, a nonce and certReq; the answer is checked against the
// request (status granted, imprint, nonce) before it is handed back. A customer password, when set, goes as HTTP
// Basic authentication (customer id as the user).
package tr.gov.norverix.uekae.esya.api.infra.tsclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampResponse;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.OID;

public class TSClient {

    private static final Logger LOGGER = Logger.getLogger(TSClient.class);
    private static final int TIMEOUT_MS = 30000;

    private TSSettings mDefaultSettings;

    public void setDefaultSettings(TSSettings aSettings) {
        mDefaultSettings = aSettings;
    }

    /** A time stamp of aDigest with the default settings. */
    public ETimeStampResponse timestamp(byte[] aDigest) throws ESYAException {
        return timestamp(aDigest, mDefaultSettings);
    }

    /** A time stamp of aDigest (computed with aSettings' digest algorithm) from aSettings' server. */
    public ETimeStampResponse timestamp(byte[] aDigest, TSSettings aSettings) throws ESYAException {
        if (aSettings == null || aSettings.getHostUrl() == null) {
            throw new ESYAException("Zaman damgası sunucusu ayarlanmamış.");
        }
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        ASN1ObjectIdentifier alg = new ASN1ObjectIdentifier(new OID(aSettings.getDigestAlg().getOID()).toString());
        TimeStampRequest request = generator.generate(alg, aDigest, new BigInteger(64, new SecureRandom()));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(aSettings.getHostUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/timestamp-query");
            String password = aSettings.getCustomerPassword();
            if (password != null && !password.isEmpty()) {
                String user = aSettings.getCustomerID() + ":" + password;
                connection.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getEncoded());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ESYAException("Zaman damgası sunucusu hata verdi: HTTP " + connection.getResponseCode()
                        + " (" + aSettings.getHostUrl() + ")");
            }
            byte[] answer;
            try (InputStream in = connection.getInputStream()) {
                answer = in.readAllBytes();
            }
            TimeStampResponse response = new TimeStampResponse(answer);
            response.validate(request);
            if (response.getTimeStampToken() == null) {
                throw new ESYAException("Zaman damgası alınamadı: " + response.getStatusString());
            }
            LOGGER.debug("Zaman damgası alındı: " + response.getTimeStampToken().getTimeStampInfo().getGenTime());
            return new ETimeStampResponse(answer);
        } catch (ESYAException e) {
            throw e;
        } catch (Exception e) {
            throw new ESYAException("Zaman damgası alınamadı (" + aSettings.getHostUrl() + "): " + e.getMessage(), e);
        }
    }
}
