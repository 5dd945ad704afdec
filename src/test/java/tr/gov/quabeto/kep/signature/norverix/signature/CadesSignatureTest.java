/*
 * Covers CAdES-BES and -EPES signing and verification with the SoftHSM2 token's card signers, plus
 * precomputed hashes, external and eID card signers, and rejection cases. setUp logs into the card
 * once and loads its signature certificates; every test picks one of them and builds a fresh
 * NorverixCadesSigner through signer(), which varies only the profile, the signing time and the
 * already-signed check. Results are checked with CadesSignatureVerifier, or with
 * SignedDataValidation where the issuer is not trusted. tearDown logs out, closes the token,
 * deletes the policy store and restores the default locale.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.EidCardFixture;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service.TCKKServiceContainer;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignedDataValidation;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.check.CheckerResult;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.PdfSignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureTimestampConfigImpl;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.signable.SignableHash;
import tr.gov.quabeto.kep.signature.norverix.signer.ExternalSigner;
import tr.gov.quabeto.kep.signature.norverix.signer.TcckSigner;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.KepVerificationException;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;

/**
 * CAdES-BES and -EPES signing with the SoftHSM2 card's signers (RSA and EC) and verification, under the shipped
 * validation policy with the card's test CA trusted (its root and CRL in %HOME%/ImzagerMIM).
 */
class CadesSignatureTest {
    /**
     * Encoded once as UTF-8, so the signed bytes, the hash in LS2 and the content given back for
     * detached verification always match.
     */
    private static final byte[] CONTENT = "KEP iletisi: imzalanacak içerik".getBytes(StandardCharsets.UTF_8);
    private static final Path STORE = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    /**
     * Captured at class load; tearDown sets the default locale back to this value.
     */
    private static final Locale LOCALE = Locale.getDefault();

    private static SoftHsmToken token;
    private static NorverixSmartCard card;
    private static List<ECertificate> certificates;

    @BeforeAll
    static void setUp() throws Exception {
        token = SoftHsmToken.trusted();
        card = new NorverixSmartCard(CardType.AKIS);
        card.openSession(token.slot);
        // Logged in once for the whole class, and tearDown logs out without checking, so no test
        // here may log the card out.
        card.login(SoftHsmToken.PIN);
        // LS1 expects exactly two certificates. Other tests take index 0 or 1, and LS2 checks the
        // key algorithm instead of assuming which index holds which key.
        certificates = card.getSignatureECertificates();
    }

    @AfterAll
    static void tearDown() throws Exception {
        card.logout();
        SoftHsmToken.close(card);
        FileUtils.deleteDirectory(STORE.toFile());
        NorverixTestConfig.resetPolicies();
        Locale.setDefault(LOCALE);
    }

    /** The client's settings, with the given profile ("NONE" for none), signing time and already-signed check. */
    private static NorverixCadesSigner signer(String profile, boolean signingTime, boolean checkSignature) throws Exception {
        // Only the profile, signing time and already-signed check are overridden. Time-stamp
        // settings stay at their defaults, since BES and EPES need no time stamp.
        SignatureConfigImpl config = new SignatureConfigImpl() {
            @Override
            public String turkishESigProfile() {
                return profile;
            }

            @Override
            public boolean signingTime() {
                return signingTime;
            }

            @Override
            public boolean checkSignature() {
                return checkSignature;
            }
        };
        NorverixApiConfigImpl api = new NorverixApiConfigImpl() {
            @Override
            public boolean updateLanguage() {
                return false;
            }
        };
        return new NorverixCadesSigner(config, api, new SignatureTimestampConfigImpl(), new PdfSignatureConfigImpl());
    }

    private static SignatureVerificationResult verify(byte[] signature, ISignable content) throws Exception {
        return new CadesSignatureVerifier(signature, content).verify();
    }

    @Test
    void LS1_besAndEpesAttachedAndDetachedWithTheCardsRsaAndEcSigners() throws Exception {
        // Two certificates, two profiles and attached or detached give eight signatures, each
        // verified on its own.
        assertEquals(2, certificates.size());
        for (ECertificate certificate : certificates) {
            BaseSigner cardSigner = card.getSigner(certificate);
            for (String profile : new String[] {"NONE", "P4"}) {
                // The "NONE" profile maps to BES and "P4" to EPES, which must carry exactly one
                // signature-policy-id attribute.
                ESignatureType type = profile.equals("NONE") ? ESignatureType.TYPE_BES : ESignatureType.TYPE_EPES;
                for (boolean includeData : new boolean[] {true, false}) {
                    byte[] signature = signer(profile, true, false).sign(type, new SignableByteArray(CONTENT), cardSigner, certificate, includeData);
                    BaseSignedData signedData = new BaseSignedData(signature);
                    // External content is reported exactly when the data was not included.
                    assertEquals(!includeData, signedData.isExternalContent());
                    assertEquals(certificate, signedData.getSignedData().getCertificates().get(0));
                    assertEquals(profile.equals("P4") ? 1 : 0, signedData.getSignerList().get(0).getAttribute(AttributeOIDs.id_aa_ets_sigPolicyId).size());
                    // A detached signature is verified against the content; an attached one passes
                    // null.
                    SignatureVerificationResult result = verify(signature, includeData ? null : new SignableByteArray(CONTENT));
                    assertTrue(result.isVerified(), type + " " + includeData + ": " + result);
                }
            }
        }
    }

    @Test
    void LS2_precomputedHashSignedAsDetachedBes() throws Exception {
        ECertificate certificate = certificates.get(0);
        // Checks the key algorithm at runtime, so the test works whichever key sits at index 0.
        boolean ec = certificate.asX509Certificate().getPublicKey().getAlgorithm().equals("EC");
        // the backend sends the content's hash in Base64 (SHA-384 for EC keys), as the client gets it
        String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance(ec ? "SHA-384" : "SHA-256").digest(CONTENT));

        // SignableHash is given the decoded hash bytes and the signature is detached. Verification
        // against the full content passes only if the hash algorithm matches the one the signer
        // uses for this key.
        byte[] signature = signer("NONE", true, false).sign(ESignatureType.TYPE_BES,
                new SignableHash(Base64.getDecoder().decode(hash)), card.getSigner(certificate), certificate, false);

        assertTrue(new BaseSignedData(signature).isExternalContent());
        assertTrue(verify(signature, new SignableByteArray(CONTENT)).isVerified());
    }

    @Test
    void LS11_externalSignerGivesBackAValueMadeElsewhere() throws Exception {
        ECertificate certificate = certificates.get(0);
        BaseSigner cardSigner = card.getSigner(certificate);
        // without a signing time the signed attributes are the same on every run: take them in a first run
        List<byte[]> toBeSigned = new ArrayList<>();
        BaseSigner recorder = new BaseSigner() {
            @Override
            public byte[] sign(byte[] bytes) {
                // The bytes to be signed are recorded and an empty value is returned, so the first
                // signature is thrown away.
                toBeSigned.add(bytes);
                return new byte[0];
            }

            @Override
            public String getSignatureAlgorithmStr() {
                return cardSigner.getSignatureAlgorithmStr();
            }

            @Override
            public AlgorithmParameterSpec getAlgorithmParameterSpec() {
                return null;
            }
        };
        // Signing time is off, so both runs produce identical signed attributes and the value made
        // for the first run fits the second.
        NorverixCadesSigner cadesSigner = signer("NONE", false, false);
        cadesSigner.sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT), recorder, certificate, false);
        byte[] value = cardSigner.sign(toBeSigned.get(0));

        // ExternalSigner returns the value computed outside the signing flow, together with the
        // card's algorithm name.
        byte[] signature = cadesSigner.sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT),
                new ExternalSigner(value, cardSigner.getSignatureAlgorithmStr()), certificate, false);

        assertTrue(verify(signature, new SignableByteArray(CONTENT)).isVerified());
    }

    @Test
    void LS11_tcckSignerSignsWithRsaPssOnTheEidCard() throws Exception {
        EidCardFixture eid = EidCardFixture.shared();
        eid.insert(null);
        TCKKServiceContainer container = new TCKKServiceContainer(1);
        ECertificate certificate = new ECertificate(eid.cert("eid-auth").getEncoded());
        // The pre-signing check is off because the eID card's issuer is not trusted here. The API
        // settings are borrowed from a signer() instance.
        NorverixCadesSigner cadesSigner = new NorverixCadesSigner(new SignatureConfigImpl() {
            @Override
            public boolean validateCertBeforeSigning() {
                return false;
            }
        }, signer("NONE", true, false).getKepNorverixApiConfig(), new SignatureTimestampConfigImpl(), new PdfSignatureConfigImpl());

        byte[] signature = cadesSigner.sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT),
                new TcckSigner(container.getSignatureService(), EidCardFixture.PIN), certificate, true);

        // the card's issuer is not trusted here: the signature's own checks must pass, the certificate's cannot
        SignatureValidationResult result = new SignedDataValidation().verify(signature, new HashMap<>()).getSDValidationResults().get(0);
        assertEquals(List.of(ValidationResultType.VALID, ValidationResultType.VALID, ValidationResultType.VALID, ValidationResultType.INCOMPLETE),
                result.getCheckerResults().stream().map(CheckerResult::getResultType).collect(Collectors.toList()), result.toString());
        container.destroy();
    }

    @Test
    void LV1_attachedAndDetachedVerifyAndAChangedByteOrWrongContentFails() throws Exception {
        // Uses the second certificate, so this test covers the other key than LS2 and LS11.
        ECertificate certificate = certificates.get(1);
        BaseSigner cardSigner = card.getSigner(certificate);
        byte[] attached = signer("NONE", true, false).sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT), cardSigner, certificate, true);
        byte[] detached = signer("NONE", true, false).sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT), cardSigner, certificate, false);

        SignatureVerificationResult valid = verify(attached, null);
        assertTrue(valid.isVerified());
        // The success message is compared exactly, so any change to its text breaks this check.
        assertEquals("Imza doğrulama işlemi başarılı.", valid.getMessage());
        assertTrue(verify(detached, new SignableByteArray(CONTENT)).isVerified());

        // the last byte is the end of the signature value
        byte[] changed = attached.clone();
        // XOR with 1 flips only the lowest bit of the last byte.
        changed[changed.length - 1] ^= 1;
        SignatureVerificationResult broken = verify(changed, null);
        assertFalse(broken.isVerified());
        assertTrue(broken.getMessage().contains("İmza değeri"), broken.getMessage());

        // Verifying against other content must fail with a message about the digest.
        SignatureVerificationResult wrong = verify(detached, new SignableByteArray("başka içerik".getBytes(StandardCharsets.UTF_8)));
        assertFalse(wrong.isVerified());
        assertTrue(wrong.getMessage().contains("özet"), wrong.getMessage());
        assertTrue(valid.isVerified(), "a later result must not change an earlier one");
    }

    @Test
    void anInvalidCertificateIsRefusedBeforeSigning() throws Exception {
        // The revoked certificate is read from the PKI directory. Signing is refused before the
        // signer runs, so the ExternalSigner's empty value is never used.
        ECertificate revoked = new ECertificate(Files.readAllBytes(token.pki.resolve("revoked.crt")));
        KepSignatureException e = assertThrows(KepSignatureException.class, () -> signer("NONE", true, false)
                .sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT), new ExternalSigner(new byte[0], "RSA-with-SHA256"), revoked, true));
        assertInstanceOf(CertificateValidationException.class, e.getCause());
    }

    @Test
    void alreadySignedDataAndDataThatIsNoSignature() throws Exception {
        ECertificate certificate = certificates.get(0);
        // An attached BES whose bytes are then offered as the content of a new signature.
        byte[] signature = signer("NONE", true, false).sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT),
                card.getSigner(certificate), certificate, true);
        // With the already-signed check on, signing signature bytes throws
        // AlreadySignedDataException, while plain content is reported as not signed.
        NorverixCadesSigner checking = signer("NONE", true, true);
        assertThrows(AlreadySignedDataException.class, () -> checking.sign(ESignatureType.TYPE_BES,
                new SignableByteArray(signature), card.getSigner(certificate), certificate, true));
        assertFalse(checking.isSignedFile(new SignableByteArray(CONTENT)));

        // Plain bytes given as a signature are rejected with a KepVerificationException that wraps
        // NotSignedDataException.
        KepVerificationException e = assertThrows(KepVerificationException.class, () -> verify(CONTENT, null));
        assertInstanceOf(NotSignedDataException.class, e.getCause());
        // a detached signature cannot be checked without its content
        byte[] detached = signer("NONE", true, false).sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT),
                card.getSigner(certificate), certificate, false);
        assertThrows(KepVerificationException.class, () -> verify(detached, null));
    }
}
