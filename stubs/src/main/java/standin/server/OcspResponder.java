/*
 * Stand-in for the CA's OCSP responder (RFC 6960, BouncyCastle ocsp): answers good, revoked or unknown from the test
 * PKI directory: the certificates there (*.crt) are the ones issued, a CA's NAME.crl lists its revoked ones.
 * The answer is signed by the CA that issued the certificate asked about. Mounted by KepServer at /ocsp (POST, or GET
 * with the Base64 request in the path).
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import standin.ca.TestCa;

public final class OcspResponder implements HttpHandler {

    /** A CA of the PKI directory: its certificate, key and CRL (null when it has none). */
    private record Ca(X509Certificate cert, X509CertificateHolder holder, PrivateKey key, X509CRL crl) {
    }

    private final List<X509Certificate> issued = new ArrayList<>();
    private final List<Ca> cas = new ArrayList<>();
    private final DigestCalculatorProvider digests;

    public OcspResponder(Path pki) throws Exception {
        digests = new JcaDigestCalculatorProviderBuilder().build();
        try (Stream<Path> files = Files.list(pki)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".crt")).sorted().toList()) {
                String name = f.getFileName().toString().replaceFirst("\\.crt$", "");
                X509Certificate cert = TestCa.cert(pki, name);
                issued.add(cert);
                if (cert.getBasicConstraints() >= 0 && Files.exists(pki.resolve(name + ".p8"))) {
                    X509CRL crl = null;
                    if (Files.exists(pki.resolve(name + ".crl"))) {
                        try (InputStream in = Files.newInputStream(pki.resolve(name + ".crl"))) {
                            crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
                        }
                    }
                    cas.add(new Ca(cert, new X509CertificateHolder(cert.getEncoded()), TestCa.key(pki, name), crl));
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] answer;
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = "GET".equals(ex.getRequestMethod())
                    ? Base64.getDecoder().decode(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.US_ASCII))
                    : ex.getRequestBody().readAllBytes();
            answer = respond(new OCSPReq(body));
        } catch (Exception e) {
            // an OCSPResponse holding only the status malformedRequest
            answer = new byte[] { 0x30, 0x03, 0x0a, 0x01, OCSPRespBuilder.MALFORMED_REQUEST };
        }
        KepServer.send(ex, 200, "application/ocsp-response", answer);
    }

    private byte[] respond(OCSPReq request) throws Exception {
        Req[] reqs = request.getRequestList();
        Ca ca = null;
        for (Ca c : cas) {
            if (reqs.length > 0 && reqs[0].getCertID().matchesIssuer(c.holder(), digests)) {
                ca = c;
            }
        }
        if (ca == null) {
            return new OCSPRespBuilder().build(OCSPRespBuilder.UNAUTHORIZED, null).getEncoded();
        }
        Date now = new Date();
        BasicOCSPRespBuilder b = new JcaBasicOCSPRespBuilder(ca.cert().getPublicKey(), digests.get(CertificateID.HASH_SHA1));
        for (Req r : reqs) {
            CertificateID id = r.getCertID();
            CertificateStatus status = new UnknownStatus();
            if (id.matchesIssuer(ca.holder(), digests) && isIssued(ca, id)) {
                X509CRLEntry entry = ca.crl() == null ? null : ca.crl().getRevokedCertificate(id.getSerialNumber());
                status = entry == null ? CertificateStatus.GOOD : new RevokedStatus(entry.getRevocationDate(),
                        entry.getRevocationReason() == null ? 0 : entry.getRevocationReason().ordinal());
            }
            b.addResponse(id, status, now, new Date(now.getTime() + 86400000L), null);
        }
        if (request.hasExtensions() && request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce) != null) {
            b.setResponseExtensions(new Extensions(request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce)));
        }
        String alg = ca.key().getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, b.build(new JcaContentSignerBuilder(alg).build(ca.key()),
                new X509CertificateHolder[] { ca.holder() }, now)).getEncoded();
    }

    private boolean isIssued(Ca ca, CertificateID id) {
        for (X509Certificate c : issued) {
            if (c.getSerialNumber().equals(id.getSerialNumber()) && c.getIssuerX500Principal().equals(ca.cert().getSubjectX500Principal())
                    && !c.equals(ca.cert())) {
                return true;
            }
        }
        return false;
    }
}
