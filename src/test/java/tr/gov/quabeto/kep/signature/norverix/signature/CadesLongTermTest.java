/*
 * Exercises the long-term CAdES levels end to end: a SoftHSM2 token supplies the RSA signing key,
 * and a KepServer on a free port serves time stamps over the token's test PKI. setUp must run
 * first, because every test shares the server URL, the open card session and the signing
 * certificate it loads. signer() logs in only when needed, so tests that log the card out leave it
 * for the next signer() call to log back in. Each test signs or converts through
 * NorverixCadesSigner, NorverixCoreSigner, NorverixCadesUpgrade or NorverixCades, checks the order
 * of the unsigned attribute types with unsigned() and ids(), and verifies the result with
 * CadesSignatureVerifier.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.DLTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;

import standin.ca.TestCa;
import standin.server.KepServer;
import tr.gov.norverix.uekae.esya.api.asn.cms.ECertificateChoices;
import tr.gov.norverix.uekae.esya.api.asn.cms.ECertificateSet;
import tr.gov.norverix.uekae.esya.api.asn.cms.EContentInfo;
import tr.gov.norverix.uekae.esya.api.asn.cms.EEncapsulatedContentInfo;
import tr.gov.norverix.uekae.esya.api.asn.cms.EIssuerAndSerialNumber;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerIdentifier;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampToken;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder.CertRevocationInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeValue;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.norverix.uekae.esya.api.signature.impl.SignableFile;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.asn.cms.CertificateSet;
import tr.gov.norverix.uekae.esya.asn.cms._cmsValues;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.PdfSignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureTimestampConfigImpl;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.config.signature.SignatureCfgModule;
import tr.gov.quabeto.kep.signature.norverix.cades.KepCertRevocationInfoFinder;
import tr.gov.quabeto.kep.signature.norverix.cades.NorverixCades;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.CertValuesAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.CompleteCertRefAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.CompleteRevRefAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.ContentTypeAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.MessageDigestAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.RevocationValuesAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.SignatureTimeStampAttribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.SigningCertificateV2Attribute;
import tr.gov.quabeto.kep.signature.norverix.cades.attribute.SigningTimeAttribute;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.pdf.TSAClientImpl;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.tools.SignatureTypeUtils;
import tr.gov.quabeto.kep.signature.norverix.upgrade.NorverixCadesUpgrade;
import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;

/**
 * CAdES with time stamps and long-term data (LS3-LS6, LS12): the SoftHSM2 card's RSA key, the stand-in TSA (KepServer
 * on a free port over the card's test PKI) and the shipped policy trusting the card's test CA (root and CRL in
 * %HOME%/ImzagerMIM).
 */
class CadesLongTermTest {
    /**
     * Encoded once as UTF-8, so the bytes that are signed, written to the file in LS4 and handed
     * back for detached verification are always the same.
     */
    private static final byte[] CONTENT = "KEP iletisi: uzun dönemli imza".getBytes(StandardCharsets.UTF_8);
    /**
     * Built from the HOME environment variable; if HOME is unset, Paths.get receives null and
     * class initialisation fails with a NullPointerException.
     */
    private static final Path STORE = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    /**
     * These short aliases feed ids(), whose toXMLValue text is compared with the Bouncy Castle
     * getId() strings that unsigned() returns, so both must render the same dotted form.
     */
    private static final Asn1ObjectIdentifier TS = AttributeOIDs.id_aa_signatureTimeStampToken;
    private static final Asn1ObjectIdentifier CREFS = AttributeOIDs.id_aa_ets_certificateRefs;
    private static final Asn1ObjectIdentifier RREFS = AttributeOIDs.id_aa_ets_revocationRefs;
    private static final Asn1ObjectIdentifier CVALS = AttributeOIDs.id_aa_ets_certValues;
    private static final Asn1ObjectIdentifier RVALS = AttributeOIDs.id_aa_ets_revocationValues;
    /**
     * Shared API settings with updateLanguage turned off; every signer, upgrade and NorverixCades
     * call in this class is built with this one instance.
     */
    private static final KepNorverixApiConfig API = new NorverixApiConfigImpl() {
        @Override
        public boolean updateLanguage() {
            return false;
        }
    };

    /**
     * Static, so JUnit creates one directory for the whole class before setUp runs and removes it
     * after tearDown; it holds the server's empty tx.txt and the files LS4 writes.
     */
    @TempDir
    static Path dir;
    /**
     * Set once in setUp and shared by all tests; the card's login state carries over from one test
     * to the next.
     */
    private static SoftHsmToken token;
    private static KepServer server;
    private static String tsa;
    private static NorverixSmartCard card;
    private static ECertificate certificate;

    @BeforeAll
    static void setUp() throws Exception {
        token = SoftHsmToken.trusted();
        // Port 0 lets the server choose a free port, and the TSA URL is then built from
        // server.port(). The empty tx.txt is created before the server starts and is handed to it.
        server = KepServer.start(0, Files.writeString(dir.resolve("tx.txt"), ""), token.pki);
        tsa = "http://localhost:" + server.port() + "/tsa";
        card = new NorverixSmartCard(CardType.AKIS);
        card.openSession(token.slot);
        // The token's "rsa" certificate is wrapped as an ECertificate; signer() asks the card for
        // the signer that belongs to this certificate.
        certificate = new ECertificate(token.certificate("rsa").getEncoded());
    }

    @AfterAll
    static void tearDown() throws Exception {
        // Logs out only when logged in, because LS5 and LS6 log the card out and a test may end in
        // either state.
        if (card.isLogin()) {
            card.logout();
        }
        SoftHsmToken.close(card);
        server.stop();
        // Deletes the policy store under HOME and resets the policies, so other test classes do
        // not start from this class's trusted test CA.
        FileUtils.deleteDirectory(STORE.toFile());
        NorverixTestConfig.resetPolicies();
    }

    /** The card's RSA signer, logging in when the card is not. */
    private static BaseSigner signer() throws Exception {
        // The login is repeated here because LS5 and LS6 log out; without it a later signer() call
        // would get a signer from a card that is not logged in.
        if (!card.isLogin()) {
            card.login(SoftHsmToken.PIN);
        }
        return card.getSigner(certificate);
    }

    /**
     * Only host() is overridden, so every other time-stamp setting keeps the value
     * SignatureTimestampConfigImpl gives; the unreachable-TSA test passes a URL on a closed port
     * here.
     */
    private static KepSignatureTimestampConfig timestamp(String host) {
        return new SignatureTimestampConfigImpl() {
            @Override
            public String host() {
                return host;
            }
        };
    }

    /** The client's settings with the given validation before signing and PIN. */
    private static KepSignatureConfig config(boolean validate, String pin) {
        // Anonymous subclass: only the pre-signing certificate check and the PIN change, and all
        // other client settings keep their defaults.
        return new SignatureConfigImpl() {
            @Override
            public boolean validateCertBeforeSigning() {
                return validate;
            }

            @Override
            public String pin() {
                return pin;
            }
        };
    }

    /**
     * Always uses the token's real PIN; only the validation switch and the TSA host vary between
     * callers.
     */
    private static NorverixCadesSigner cades(boolean validate, String host) throws Exception {
        return new NorverixCadesSigner(config(validate, SoftHsmToken.PIN), API, timestamp(host), new PdfSignatureConfigImpl());
    }

    private static SignatureVerificationResult verify(byte[] signature, ISignable content) throws Exception {
        return new CadesSignatureVerifier(signature, content).verify();
    }

    /** The unsigned attribute types of the first signer, in their order. */
    private static List<String> unsigned(byte[] signature) throws Exception {
        // Parses the result with Bouncy Castle rather than the signing library, so the
        // attribute-order checks do not rely on the code under test to read back its own output.
        SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(signature)).getContent());
        SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        List<String> types = new ArrayList<>();
        // A signature with no unsigned attributes, such as a plain BES, yields an empty list
        // instead of failing on null.
        for (ASN1Encodable e : signerInfo.getUnauthenticatedAttributes() == null ? new ASN1Encodable[0] : signerInfo.getUnauthenticatedAttributes().toArray()) {
            types.add(Attribute.getInstance(e).getAttrType().getId());
        }
        return types;
    }

    /**
     * Keeps the argument order, because the tests compare whole lists and the position of each
     * attribute type matters.
     */
    private static List<String> ids(Asn1ObjectIdentifier... oids) {
        List<String> ids = new ArrayList<>();
        for (Asn1ObjectIdentifier oid : oids) {
            ids.add(oid.toXMLValue());
        }
        return ids;
    }

    @Test
    void LS3_everyLevelWithTimeStampsIsSignedAndVerifiedAtItsLevel() throws Exception {
        Asn1ObjectIdentifier esc = AttributeOIDs.id_aa_ets_escTimeStamp;
        Asn1ObjectIdentifier certCrl = AttributeOIDs.id_aa_ets_certCRLTimestamp;
        // A LinkedHashMap keeps insertion order, so the levels are signed from EST up to ESA_V2
        // and esaV2 ends up holding the ESA_V2 signature after the loop.
        Map<String, List<String>> levels = new LinkedHashMap<>();
        levels.put("EST", ids(TS));
        levels.put("ESC", ids(TS, CREFS, RREFS));
        levels.put("ESX_Type1", ids(TS, CREFS, RREFS, esc));
        levels.put("ESX_Type2", ids(TS, CREFS, RREFS, certCrl));
        levels.put("ESXL", ids(TS, CREFS, RREFS, CVALS, RVALS));
        levels.put("ESXL_Type1", ids(TS, CREFS, RREFS, esc, CVALS, RVALS));
        levels.put("ESXL_Type2", ids(TS, CREFS, RREFS, certCrl, CVALS, RVALS));
        levels.put("ESA", ids(TS, CREFS, RREFS, CVALS, RVALS, AttributeOIDs.id_aa_ets_archiveTimestamp));
        levels.put("ESA_V2", ids(TS, CREFS, RREFS, CVALS, RVALS, AttributeOIDs.id_aa_ets_archiveTimestampV2));
        // One signer is reused for every level with validation on, so
        // getArchiveTimestampCertificate afterwards reflects the archive stamps it made.
        NorverixCadesSigner cadesSigner = cades(true, tsa);
        byte[] esaV2 = null;
        for (Map.Entry<String, List<String>> level : levels.entrySet()) {
            // the type as the command-line tools choose it from its name
            ESignatureType type = SignatureTypeUtils.getESignatureType(tr.gov.quabeto.kep.signature.norverix.file.ESignatureType.findEnumValue(level.getKey()));
            // Signed attached (last argument true), so the verification below needs no separate
            // content and passes null.
            byte[] signature = cadesSigner.sign(type, new SignableByteArray(CONTENT), signer(), certificate, true);
            assertEquals(level.getValue(), unsigned(signature), level.getKey());
            SignatureVerificationResult result = verify(signature, null);
            assertTrue(result.isVerified(), level.getKey() + ": " + result.getLogMessage());
            // Overwritten on every pass; only the last value, ESA_V2, is used after the loop.
            esaV2 = signature;
        }
        // The archive time stamp must be signed by the token's "tsa" certificate, the same key
        // KepServer signs time stamps with.
        assertEquals(new ECertificate(token.certificate("tsa").getEncoded()), cadesSigner.getArchiveTimestampCertificate());

        // the verifier checks what the archive time stamp covers: without the revocation values it fails
        SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(esaV2)).getContent());
        // The SignerInfo is read as a raw sequence so its fields can be copied one by one. The
        // unsigned attributes are its last field, present here because ESA_V2 has them, and that
        // field is dropped by the loop below.
        ASN1Sequence signerInfo = ASN1Sequence.getInstance(signedData.getSignerInfos().getObjectAt(0));
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        // Keeps every unsigned attribute except the revocation values, in their original order, so
        // only what the archive time stamp covers changes.
        for (ASN1Encodable e : SignerInfo.getInstance(signerInfo).getUnauthenticatedAttributes()) {
            if (!Attribute.getInstance(e).getAttrType().getId().equals(RVALS.toXMLValue())) {
                attributes.add(e);
            }
        }
        ASN1EncodableVector fields = new ASN1EncodableVector();
        for (int i = 0; i < signerInfo.size() - 1; i++) {
            fields.add(signerInfo.getObjectAt(i));
        }
        // The new set goes back as an implicit [1] tag, the CMS tag for unsigned attributes. The
        // signed attributes and signature value stay untouched, so only the archive time-stamp
        // check can fail.
        fields.add(new DLTaggedObject(false, 1, new DLSet(attributes)));
        // The SignedData is rebuilt around the edited SignerInfo with its digest algorithms,
        // content, certificates and CRLs reused as they were, then encoded with definite lengths.
        byte[] cut = new ContentInfo(ContentInfo.signedData, new SignedData(signedData.getDigestAlgorithms(), signedData.getEncapContentInfo(),
                signedData.getCertificates(), signedData.getCRLs(), new DLSet(new DLSequence(fields)))).getEncoded(ASN1Encoding.DL);
        SignatureVerificationResult broken = verify(cut, null);
        assertFalse(broken.isVerified());
        // The failure message must name the archive time-stamp (v2) check, which proves the cut
        // was caught by that check and not by an earlier one.
        assertTrue(broken.getMessage().contains("Arşiv zaman damgası (v2) kontrolü"), broken.getMessage());
    }

    @Test
    void LS4_detachedBesConvertedToEsav2FromBytesAndFileThenArchivedAgain() throws Exception {
        NorverixCadesSigner cadesSigner = cades(true, tsa);
        // A detached BES (last argument false), so convert has to be given the content again,
        // first as bytes and then as a file path.
        byte[] bes = cadesSigner.sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT), signer(), certificate, false);
        Path content = Files.write(dir.resolve("ileti.txt"), CONTENT);
        List<String> esaV2 = ids(TS, CREFS, RREFS, CVALS, RVALS, AttributeOIDs.id_aa_ets_archiveTimestampV2);

        // Both convert overloads must produce a valid ESAv2 from the same BES: one takes the
        // content bytes, the other the path string of the file just written.
        byte[] fromBytes = cadesSigner.convert(ESignatureType.TYPE_ESAv2, bes, CONTENT);
        byte[] fromFile = cadesSigner.convert(ESignatureType.TYPE_ESAv2, bes, content.toString());
        for (byte[] signature : List.of(fromBytes, fromFile)) {
            assertEquals(esaV2, unsigned(signature));
            assertTrue(verify(signature, new SignableByteArray(CONTENT)).isVerified());
        }

        // NorverixCadesUpgrade reads the signature from the .p7s path and the content as a
        // text/plain SignableFile, and is built with an empty PIN.
        Path p7s = Files.write(dir.resolve("ileti.txt.p7s"), fromFile);
        byte[] archived = new NorverixCadesUpgrade(p7s.toString(), new SignableFile(content.toFile(), "text/plain"), config(true, ""),
                API, timestamp(tsa), new PdfSignatureConfigImpl()).addArchiveTimeStamp();
        // A second archive time stamp v2 is appended after all existing unsigned attributes, so
        // the expected list is the ESAv2 list plus one more archive v2 entry.
        List<String> twice = new ArrayList<>(esaV2);
        twice.add(AttributeOIDs.id_aa_ets_archiveTimestampV2.toXMLValue());
        assertEquals(twice, unsigned(archived));
        SignatureVerificationResult result = verify(archived, new SignableByteArray(CONTENT));
        assertTrue(result.isVerified(), result.getLogMessage());

        // other content than the signed one is refused before it is archived; BES and EPES cannot be reached by converting
        KepSignatureException wrong = assertThrows(KepSignatureException.class,
                () -> cadesSigner.convert(ESignatureType.TYPE_ESAv2, bes, "başka içerik".getBytes(StandardCharsets.UTF_8)));
        assertTrue(wrong.getMessage().contains("imzalanan içerik değil"), wrong.getMessage());
        KepSignatureException refused = assertThrows(KepSignatureException.class, () -> cadesSigner.convert(ESignatureType.TYPE_EPES, bes, CONTENT));
        assertTrue(refused.getMessage().contains("dönüştürülemez"), refused.getMessage());
    }

    @Test
    void LS5_coreSignerTheProjectsOwnAttributesAndNorverixCades() throws Exception {
        // Built with an empty PIN. It signs an attached BES and an attached ESAv2 with the card
        // signer from signer(), and both are verified without separate content.
        NorverixCoreSigner core = new NorverixCoreSigner(config(true, ""), API, timestamp(tsa), new PdfSignatureConfigImpl());
        for (ESignatureType type : new ESignatureType[] {ESignatureType.TYPE_BES, ESignatureType.TYPE_ESAv2}) {
            byte[] signature = core.sign(type, new SignableByteArray(CONTENT), signer(), certificate, true);
            SignatureVerificationResult result = verify(signature, null);
            assertTrue(result.isVerified(), type + ": " + result.getLogMessage());
        }
        assertEquals(new ECertificate(token.certificate("tsa").getEncoded()), core.getArchiveTimestampCertificate());

        // The core signer's own policy is handed to the revocation-info finder as the certificate
        // validation policy parameter.
        byte[] byHand = byHandWithTheProjectsAttributes(Map.of(EParameters.P_CERT_VALIDATION_POLICY, core.getPolicy()));
        // The order follows the addUnsignedAttribute calls in byHandWithTheProjectsAttributes:
        // time stamp first, then the references, then the values.
        assertEquals(ids(TS, CREFS, RREFS, CVALS, RVALS), unsigned(byHand));
        SignatureVerificationResult result = verify(byHand, null);
        assertTrue(result.isVerified(), result.getLogMessage());

        // the content type given to the attribute is the one its value holds
        Asn1ObjectIdentifier signedDataType = new Asn1ObjectIdentifier(_cmsValues.id_signedData);
        ContentTypeAttribute signedData = new ContentTypeAttribute(signedDataType);
        // As everywhere in this class, setValue is called before getAttribute reads the attribute.
        signedData.setValue();
        assertEquals(signedDataType.toXMLValue(), ASN1ObjectIdentifier.getInstance(signedData.getAttribute().getValue(0)).getId());

        // NorverixCades.sign: the settings of signatureConfig.yml with the TSA and the PIN overridden by system
        // properties, the card SmartCardManager finds (logged out: it logs in with that PIN), its fixed output path
        Field module = SignatureModule.class.getDeclaredField("instance");
        module.setAccessible(true);
        Path written = Paths.get("C:/Data/Yeni/A.p7s");
        Path made = null; // the topmost folder of that path that the run makes
        // Walks up from the output folder and records the topmost missing ancestor. For example,
        // if only the drive folder exists, made becomes the first folder below it; if every folder
        // exists, made stays null and cleanup deletes no folders. On Unix the path is relative to
        // the working directory, with "C:" as an ordinary folder name.
        for (Path folder = written.getParent(); folder != null && !Files.exists(folder); folder = folder.getParent()) {
            made = folder;
        }
        // The token is made visible to SmartCardManager here and removed again in finally by
        // removeReaders.
        token.insertCard();
        System.setProperty("timestamp.host", tsa);
        System.setProperty("signature.pin", SoftHsmToken.PIN);
        try {
            module.set(null, new SignatureCfgModule());
            if (card.isLogin()) {
                card.logout();
            }
            new NorverixCades(API).sign();
            byte[] signature = Files.readAllBytes(written);
            assertEquals(ids(TS, CREFS, RREFS, CVALS, RVALS, AttributeOIDs.id_aa_ets_archiveTimestampV2), unsigned(signature));
            SignatureVerificationResult cades = verify(signature, null);
            assertTrue(cades.isVerified(), cades.getLogMessage());
        } finally {
            module.set(null, null);
            // The proxy keys are cleared along with the TSA and PIN overrides, so none of these
            // settings outlives the test.
            for (String key : new String[] {"timestamp.host", "signature.pin", "http.proxyHost", "http.proxyPort"}) {
                System.clearProperty(key);
            }
            SoftHsmToken.removeReaders();
            Files.deleteIfExists(written);
            // Deletes from the file's folder upward while still inside made. With made being the
            // first missing folder below the drive, only that folder is removed. File.delete
            // returns false on a folder that is not empty, so folders that already held other
            // files stay.
            for (Path folder = written.getParent(); made != null && folder != null && folder.startsWith(made); folder = folder.getParent()) {
                folder.toFile().delete(); // only when empty
            }
        }
    }

    /** A CAdES-X-L built attribute by attribute with the project's cades/attribute classes and KepCertRevocationInfoFinder. */
    private static byte[] byHandWithTheProjectsAttributes(Map<String, Object> params) throws Exception {
        // Assembles attached SignedData with one SHA-256 digest algorithm, the signer's
        // certificate and the content as id-data.
        DigestAlg sha256 = DigestAlg.SHA256;
        ESignedData signedData = new ESignedData(new tr.gov.norverix.uekae.esya.asn.cms.SignedData());
        signedData.addDigestAlgorithmIdentifier(sha256.toAlgorithmIdentifier());
        ECertificateSet certificates = new ECertificateSet(new CertificateSet());
        certificates.addCertificateChoices(new ECertificateChoices(certificate));
        signedData.setCertificateSet(certificates);
        signedData.setEncapsulatedContentInfo(new EEncapsulatedContentInfo(AttributeOIDs.id_data, new Asn1OctetString(CONTENT)));

        ESignerInfo signerInfo = new ESignerInfo(new tr.gov.norverix.uekae.esya.asn.cms.SignerInfo());
        // Signed attributes in the order they are added: content type, message digest of CONTENT,
        // signing time and signing certificate v2, all using SHA-256.
        for (AttributeValue attribute : List.of(new ContentTypeAttribute(), new MessageDigestAttribute(new SignableByteArray(CONTENT), sha256),
                new SigningTimeAttribute(), new SigningCertificateV2Attribute(certificate, sha256))) {
            attribute.setValue();
            signerInfo.addSignedAttribute(attribute.getAttribute());
        }
        signerInfo.setDigestAlgorithm(sha256.toAlgorithmIdentifier());
        signerInfo.setSignatureAlgorithm(SignatureAlg.RSA_SHA256.toAlgorithmIdentifier(null));
        // RSA_SHA256 must match the card's RSA key. The signature is taken over the encoding of
        // the signed attributes, and signer() logs in first if needed.
        signerInfo.setSignature(signer().sign(signerInfo.getSignedAttributes().getEncoded()));
        ESignerIdentifier signerId = new ESignerIdentifier(new tr.gov.norverix.uekae.esya.asn.cms.SignerIdentifier());
        signerId.setIssuerAndSerialNumber(new EIssuerAndSerialNumber(certificate));
        signerInfo.setSignerIdentifier(signerId);
        // The SignerInfo is complete and in the SignedData before the time stamp is requested,
        // because SignatureTimeStampAttribute receives this SignerInfo to stamp.
        signedData.addSignerInfo(signerInfo);

        SignatureTimeStampAttribute stamp = new SignatureTimeStampAttribute(new TSSettings(tsa, 1, "", sha256), signerInfo, sha256);
        stamp.setValue();
        signerInfo.addUnsignedAttribute(stamp.getAttribute());
        Calendar now = Calendar.getInstance();
        // Revocation information is gathered for the signer's certificate and for the TSA
        // certificate inside the new time stamp, both at the same moment and under the same
        // parameters, and merged into one list that all four attributes share.
        List<CertRevocationInfo> infos = KepCertRevocationInfoFinder.mergeRevocationInfoList(
                KepCertRevocationInfoFinder.getCertificateRevocationInfoList(certificate, now, params),
                KepCertRevocationInfoFinder.getTimestampCertRevocationInfoList(new ETimeStampToken(stamp.getAttribute().getValue(0)), now, params),
                certificate, null);
        // References are added before values, matching the order the LS5 assertion expects.
        for (AttributeValue attribute : List.of(new CompleteCertRefAttribute(infos, sha256), new CompleteRevRefAttribute(infos, sha256),
                new CertValuesAttribute(infos), new RevocationValuesAttribute(infos))) {
            attribute.setValue();
            signerInfo.addUnsignedAttribute(attribute.getAttribute());
        }
        EContentInfo contentInfo = new EContentInfo(new tr.gov.norverix.uekae.esya.asn.cms.ContentInfo());
        contentInfo.setContentType(new Asn1ObjectIdentifier(_cmsValues.id_signedData));
        // The whole SignedData encoding becomes the content of a ContentInfo of type signedData,
        // the form CadesSignatureVerifier and unsigned() parse.
        contentInfo.setContent(signedData.getEncoded());
        return contentInfo.getEncoded();
    }

    @Test
    void LS6_signedWithTheCardAndPinSmartCardManagerFinds() throws Exception {
        // The card is logged out first, so the signer has to find it through SmartCardManager and
        // log in with the configured PIN itself.
        if (card.isLogin()) {
            card.logout();
        }
        token.insertCard();
        try {
            NorverixCadesSigner cadesSigner = new NorverixCadesSigner(config(true, SoftHsmToken.PIN), API, timestamp(tsa), new PdfSignatureConfigImpl());
            // No signer or certificate is passed: the signer picks both from the card. The EST is
            // detached, so the content is handed to verification.
            byte[] signature = cadesSigner.sign(ESignatureType.TYPE_EST, new SignableByteArray(CONTENT), false);
            SignatureVerificationResult result = verify(signature, new SignableByteArray(CONTENT));
            assertTrue(result.isVerified(), result.getLogMessage());
            // The certificate embedded in the signature must be the one SmartCardManager reports
            // for signing.
            assertEquals(SmartCardManager.getInstance().getSignatureCertificate(true, false), new BaseSignedData(signature).getSignedData().getCertificates().get(0));

            // With the PIN "000000" the login fails, and the resulting LoginException must arrive
            // as the cause of the KepSignatureException.
            NorverixCadesSigner wrongPin = new NorverixCadesSigner(config(true, "000000"), API, timestamp(tsa), new PdfSignatureConfigImpl());
            KepSignatureException e = assertThrows(KepSignatureException.class,
                    () -> wrongPin.sign(ESignatureType.TYPE_BES, new SignableByteArray(CONTENT), true));
            assertInstanceOf(LoginException.class, e.getCause());
        } finally {
            // Removing the readers in finally keeps the inserted card from reaching later tests,
            // even when an assertion fails.
            SoftHsmToken.removeReaders();
        }
    }

    @Test
    void LS12_tsaClientGivesATokenForADigestSignedByTheTsa() throws Exception {
        TSAClientImpl client = new TSAClientImpl(timestamp(tsa));
        // The digest is taken with the client's own MessageDigest, so its algorithm matches the
        // one the client asks the TSA to stamp.
        byte[] digest = client.getMessageDigest().digest(CONTENT);
        byte[] encoded = client.getTimeStampToken(digest);
        // This local token shadows the static field, which is why the next line reaches the field
        // through the class name.
        TimeStampToken token = new TimeStampToken(new CMSSignedData(encoded));
        // validate throws if the token was not signed by the token's "tsa" certificate.
        token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(new X509CertificateHolder(CadesLongTermTest.token.certificate("tsa").getEncoded())));
        assertArrayEquals(digest, token.getTimeStampInfo().getMessageImprintDigest());
        // The estimate is the encoded length times 1.05, truncated to int. For example, 2000 bytes
        // give 2100, and 1999 bytes give 2098.95, which truncates to 2098.
        assertEquals((int) (encoded.length * 1.05f), client.getTokenSizeEstimate());
    }

    @Test
    void anUnreachableTsaAndARevokedSignerCertificateStopTheLongTermLevels() throws Exception {
        int closed;
        // The free port is released when the socket closes, so unless another process takes it,
        // nothing listens there when the requests below are made.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String down = "http://localhost:" + closed + "/tsa";
        KepSignatureException unreachable = assertThrows(KepSignatureException.class, () -> cades(true, down)
                .sign(ESignatureType.TYPE_EST, new SignableByteArray(CONTENT), signer(), certificate, true));
        // The signer's error message must name the URL it failed to reach.
        assertTrue(unreachable.getMessage().contains(down), unreachable.getMessage());
        // The TSA client reports the same failure directly as an ESYAException; the 32 zero bytes
        // serve only as a digest of SHA-256 length.
        assertThrows(ESYAException.class, () -> new TSAClientImpl(timestamp(down)).getTimeStampToken(new byte[32]));

        // not checked before signing, the revoked certificate gets its signature and time stamp but no validation data
        PrivateKey key = TestCa.key(token.pki, "revoked");
        // A software signer over the revoked key using the platform's SHA256withRSA, with any
        // failure wrapped in ESYAException as the BaseSigner contract declares.
        BaseSigner software = new BaseSigner() {
            @Override
            public byte[] sign(byte[] aData) throws ESYAException {
                try {
                    java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
                    signature.initSign(key);
                    signature.update(aData);
                    return signature.sign();
                } catch (Exception e) {
                    throw new ESYAException(e);
                }
            }

            @Override
            public String getSignatureAlgorithmStr() {
                return "RSA-with-SHA256";
            }

            @Override
            public AlgorithmParameterSpec getAlgorithmParameterSpec() {
                return null;
            }
        };
        ECertificate revoked = new ECertificate(token.certificate("revoked").getEncoded());
        // Validation before signing is off (false). The signature and time stamp are made, and the
        // ESC level then fails while collecting references, with CertificateValidationException as
        // the cause and REVOCATION_CHECK_FAILURE in the message.
        KepSignatureException e = assertThrows(KepSignatureException.class, () -> cades(false, tsa)
                .sign(ESignatureType.TYPE_ESC, new SignableByteArray(CONTENT), software, revoked, true));
        assertInstanceOf(CertificateValidationException.class, e.getCause());
        assertTrue(e.getMessage().contains("REVOCATION_CHECK_FAILURE"), e.getMessage());
    }
}
