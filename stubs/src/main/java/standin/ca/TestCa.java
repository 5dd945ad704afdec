/*
 * Stand-in for a certification authority (the e-signature provider's CA and the e-ID card's issuer):
 * writes a test PKI into a directory. Run: TestCa DIR [key=value ...]; in-process: TestCa.write(dir, "key=value", ...).
 * Files: NAME.crt (DER certificate), NAME.p8 (DER PKCS#8 key), NAME.key (PEM PKCS#8 key) for each NAME in NAMES,
 * and root.crl (the root's CRL, revoking the certificate named by "revoke").
 */
package standin.ca;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class TestCa {

    /** Every certificate the generator writes, in the order written; the e-ID authentication one is signed by eid-issuer. */
    public static final List<String> NAMES = List.of("root", "rsa", "ec", "revoked", "seal", "tsa", "eid-issuer", "eid-auth");

    /** Test qualified-signature policy and fiscal-seal policy (the OIDs tools/QCStatementsID knows). */
    static final String POLICY_PERSON = "2.16.792.1.2.1.1.5.7.1.4.1";
    static final String POLICY_SEAL = "2.16.792.1.2.1.1.5.7.4.1";
    /** Extension of the e-ID authentication certificate holding the SHA-256 of the card's EF.VGN. */
    static final String OID_VGN_HASH = "2.16.792.1.2.1.1.5.2.200.1";

    private static final Map<String, String> DEFAULTS = new LinkedHashMap<>();

    static {
        DEFAULTS.put("url", "http://localhost:8089");
        DEFAULTS.put("days", "730");
        DEFAULTS.put("root", "Test Kök Elektronik Sertifika Hizmet Sağlayıcısı");
        DEFAULTS.put("rsa", "Ahmet Yılmaz");
        DEFAULTS.put("rsa.id", "10000000146");
        DEFAULTS.put("ec", "Ayşe Demir");
        DEFAULTS.put("ec.id", "12345678950");
        DEFAULTS.put("revoked", "Mehmet Kaya");
        DEFAULTS.put("revoked.id", "23456789060");
        DEFAULTS.put("seal", "Örnek Ticaret Anonim Şirketi");
        DEFAULTS.put("seal.id", "1234567890");
        DEFAULTS.put("tsa", "Test Zaman Damgası Sunucusu");
        DEFAULTS.put("eid-issuer", "Test Kimlik Kartı Yayıncısı");
        DEFAULTS.put("eid-auth", "Ahmet Yılmaz");
        DEFAULTS.put("eid-auth.id", "10000000146");
        DEFAULTS.put("vgn", "");
        DEFAULTS.put("revoke", "revoked");
    }

    private TestCa() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("Usage: TestCa DIR [key=value ...]   defaults:");
            DEFAULTS.forEach((k, v) -> System.out.println("  " + k + "=" + v));
            return;
        }
        Map<String, String> s = write(Path.of(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        s.forEach((k, v) -> System.out.println(k + "=" + v));
        System.out.println("written to " + Path.of(args[0]).toAbsolutePath() + ": " + String.join(", ", NAMES)
                + " (.crt .p8 .key), root.crl");
    }

    /**
     * Writes the PKI into dir (created if missing). Settings: "key=value" overriding DEFAULTS (names are CNs,
     * NAME.id the subject serialNumber, days the end certificates' validity, url the server base for CRL/OCSP,
     * vgn a file whose SHA-256 goes into the e-ID authentication certificate, revoke the NAME the root's CRL revokes).
     * Returns the settings used.
     */
    public static Map<String, String> write(Path dir, String... settings) throws Exception {
        Map<String, String> s = new LinkedHashMap<>(DEFAULTS);
        for (String kv : settings) {
            int i = kv.indexOf('=');
            if (i < 1 || !DEFAULTS.containsKey(kv.substring(0, i))) {
                throw new IllegalArgumentException("Unknown setting: " + kv);
            }
            s.put(kv.substring(0, i), kv.substring(i + 1));
        }
        if (!NAMES.contains(s.get("revoke")) || s.get("revoke").matches("root|eid-auth")) {
            throw new IllegalArgumentException("revoke must name a certificate the root issued: " + s.get("revoke"));
        }
        Files.createDirectories(dir);
        String url = s.get("url");
        long now = System.currentTimeMillis();
        Date from = new Date(now - 86400000L);
        Date to = new Date(now + Long.parseLong(s.get("days")) * 86400000L);
        Date rootTo = new Date(now + 3650L * 86400000L);

        KeyPair rootKp = rsa();
        X500Name rootName = name(s.get("root"), null, "Test Sertifika Hizmetleri");
        X509Certificate root = issue(dir, "root", 1, rootName, rootKp, rootName, rootKp.getPrivate(), null, from, rootTo,
                new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign), true, null, null, null);

        int serial = 2;
        for (String who : new String[] { "rsa", "ec", "revoked", "seal" }) {
            boolean seal = who.equals("seal");
            issue(dir, who, serial++, name(s.get(who), s.get(who + ".id"), null), who.equals("ec") ? ec() : rsa(),
                    rootName, rootKp.getPrivate(), root, from, to, new KeyUsage(KeyUsage.nonRepudiation | KeyUsage.digitalSignature),
                    false, seal ? POLICY_SEAL : POLICY_PERSON, url, null);
        }
        issue(dir, "tsa", serial++, name(s.get("tsa"), null, "Test Sertifika Hizmetleri"), rsa(), rootName, rootKp.getPrivate(),
                root, from, to, new KeyUsage(KeyUsage.digitalSignature), false, null, url,
                new Extension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));

        KeyPair eidKp = rsa();
        X500Name eidName = name(s.get("eid-issuer"), null, "Test Kimlik Yönetimi");
        X509Certificate eid = issue(dir, "eid-issuer", serial++, eidName, eidKp, rootName, rootKp.getPrivate(), root, from, rootTo,
                new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign), true, null, url, null);
        byte[] vgn = s.get("vgn").isEmpty() ? new byte[0] : Files.readAllBytes(Path.of(s.get("vgn")));
        byte[] vgnHash = MessageDigest.getInstance("SHA-256").digest(vgn);
        issue(dir, "eid-auth", serial, name(s.get("eid-auth"), s.get("eid-auth.id"), null), rsa(), eidName, eidKp.getPrivate(),
                eid, from, to, new KeyUsage(KeyUsage.digitalSignature), false, null, url,
                new Extension(new ASN1ObjectIdentifier(OID_VGN_HASH), false, new DEROctetString(vgnHash).getEncoded()));

        X509Certificate revoked = cert(dir, s.get("revoke"));
        X509v2CRLBuilder crl = new X509v2CRLBuilder(rootName, new Date(now - 60000L));
        crl.setNextUpdate(new Date(now + 30L * 86400000L));
        crl.addCRLEntry(revoked.getSerialNumber(), new Date(now - 3600000L), CRLReason.keyCompromise);
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        crl.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(root));
        crl.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
        X509CRL x509Crl = new JcaX509CRLConverter().getCRL(crl.build(signer(rootKp.getPrivate())));
        Files.write(dir.resolve("root.crl"), x509Crl.getEncoded());
        return s;
    }

    /** The certificate NAME.crt of a PKI directory. */
    public static X509Certificate cert(Path dir, String name) throws Exception {
        try (var in = Files.newInputStream(dir.resolve(name + ".crt"))) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    /** The private key NAME.p8 of a PKI directory. */
    public static PrivateKey key(Path dir, String name) throws Exception {
        String alg = cert(dir, name).getPublicKey().getAlgorithm();
        return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(dir.resolve(name + ".p8"))));
    }

    /** The root's CRL, root.crl. */
    public static X509CRL crl(Path dir) throws Exception {
        try (var in = Files.newInputStream(dir.resolve("root.crl"))) {
            return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
        }
    }

    private static X509Certificate issue(Path dir, String file, long serial, X500Name subject, KeyPair kp, X500Name issuer,
            PrivateKey issuerKey, X509Certificate issuerCert, Date from, Date to, KeyUsage usage, boolean ca, String policy,
            String url, Extension extra) throws Exception {
        JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial), from, to, subject, kp.getPublic());
        b.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(kp.getPublic()));
        if (issuerCert != null) {
            b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(issuerCert));
        }
        b.addExtension(Extension.keyUsage, true, usage);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (policy != null) {
            b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
            if (policy.equals(POLICY_PERSON)) {
                b.addExtension(Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance)));
            }
        }
        if (url != null) {
            GeneralName crlUri = new GeneralName(GeneralName.uniformResourceIdentifier, url + "/pki/root.crl");
            b.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(new GeneralNames(crlUri)), null, null) }));
            b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
                new AccessDescription(AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, url + "/ocsp")),
                new AccessDescription(AccessDescription.id_ad_caIssuers,
                        new GeneralName(GeneralName.uniformResourceIdentifier, url + "/pki/" + (file.equals("eid-auth") ? "eid-issuer" : "root") + ".crt")) }));
        }
        if (extra != null) {
            b.addExtension(extra);
        }
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(b.build(signer(issuerKey)));
        Files.write(dir.resolve(file + ".crt"), cert.getEncoded());
        byte[] pk = kp.getPrivate().getEncoded();
        Files.write(dir.resolve(file + ".p8"), pk);
        Files.writeString(dir.resolve(file + ".key"), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(pk) + "\n-----END PRIVATE KEY-----\n");
        return cert;
    }

    private static X500Name name(String cn, String serialNumber, String org) {
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "TR");
        if (org != null) {
            b.addRDN(BCStyle.O, org);
        }
        if (serialNumber != null) {
            b.addRDN(BCStyle.SERIALNUMBER, serialNumber);
        }
        return b.addRDN(BCStyle.CN, cn).build();
    }

    private static org.bouncycastle.operator.ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(key);
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    private static KeyPair ec() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp384r1"));
        return g.generateKeyPair();
    }
}
