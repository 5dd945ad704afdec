/*
 * Stand-in for the time-stamp authority: an RFC 3161 time-stamp server over HTTP POST (application/timestamp-query),
 * signing with the test PKI's tsa.crt / tsa.p8 (BouncyCastle tsp). Mounted by KepServer at /tsa.
 */
package standin.server;

import java.io.IOException;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import standin.ca.TestCa;

public final class TimeStampAuthority implements HttpHandler {

    /** The policy of the tokens when the request names none. */
    public static final String POLICY = "1.2.3.4.1";

    private final TimeStampResponseGenerator generator;
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());

    public TimeStampAuthority(Path pki) throws Exception {
        X509Certificate cert = TestCa.cert(pki, "tsa");
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", TestCa.key(pki, "tsa"), cert),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier(POLICY));
        tokens.addCertificates(new JcaCertStore(List.of(cert)));
        generator = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        try {
            TimeStampRequest request = new TimeStampRequest(ex.getRequestBody().readAllBytes());
            answer = generator.generate(request, java.math.BigInteger.valueOf(serial.incrementAndGet()), new Date()).getEncoded();
        } catch (Exception e) {
            KepServer.send(ex, 400, "text/plain", ("Geçersiz zaman damgası isteği: " + e.getMessage()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        KepServer.send(ex, 200, "application/timestamp-reply", answer);
    }
}
