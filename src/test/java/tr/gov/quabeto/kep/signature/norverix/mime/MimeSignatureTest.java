/*
 * Checks S/MIME signing and verification end to end against a SoftHSM2 token. setUp opens one card
 * session and signs two fixed messages once; the tests read those files, derive changed copies,
 * and verify them in-process or through the command-line tools. The card, its RSA certificate and
 * the temporary directory are static state shared by all tests, and cardSigner logs in again
 * whenever SmartCardManager has logged the token out.
 */
package tr.gov.quabeto.kep.signature.norverix.mime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.smime.SMIMEAttributes;
import org.bouncycastle.asn1.smime.SMIMECapabilities;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ca.TestCa;
import standin.server.KepServer;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.quabeto.kep.digitalsignature.config.NorverixApiConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.PdfSignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureConfigImpl;
import tr.gov.quabeto.kep.digitalsignature.config.SignatureTimestampConfigImpl;
import tr.gov.quabeto.kep.signature.norverix.config.NorverixTestConfig;
import tr.gov.quabeto.kep.signature.norverix.file.ToolRun;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.SmartCardManager;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCoreMimeSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixMimeSigner;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;
import tr.gov.quabeto.kep.signature.norverix.verification.MimeSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;

/**
 * S/MIME: signing messages with the SoftHSM2 card (LS7; ESAv2 with the stand-in TSA), verifying them (LV2), and the two commands CheckSmimeFile
 * (LT5) and FileMimeSignatureVerifier (LT6) run as programs in a child JVM. The card's test CA is trusted as in the
 * CAdES tests (its root and CRL in %HOME%/ImzagerMIM).
 */
class MimeSignatureTest {
    /**
     * Deleted in tearDown, so the trusted root and CRL kept here do not outlive the test class.
     */
    private static final Path STORE = Paths.get(System.getenv("HOME"), "ImzagerMIM");
    /**
     * Shared by both messages; LS7 checks the Message-ID survives signing, and LT6 expects the
     * From header's encoded word to appear decoded in the log.
     */
    private static final String HEADERS = "From: =?UTF-8?Q?Ahmet_Y=C4=B1lmaz?= <ahmet@kep.example>\r\nTo: ayse@kep.example\r\n"
            + "Subject: KEP iletisi\r\nMessage-ID: <ileti-1@kep.example>\r\nMIME-Version: 1.0\r\n";
    /**
     * The 8bit body holds UTF-8 text; later tests uppercase its "ekted" substring to make a
     * changed copy whose digest no longer matches.
     */
    private static final byte[] TEXT = (HEADERS + "Content-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: 8bit\r\n\r\n"
            + "Sayın Ayşe Demir,\r\nsözleşme ektedir.\r\n").getBytes(StandardCharsets.UTF_8);
    /**
     * A quoted-printable text part plus a base64 attachment; LV2 alters one character of the
     * attachment's base64 to break the signature.
     */
    private static final byte[] MULTIPART = (HEADERS + "Content-Type: multipart/mixed; boundary=\"sinir\"\r\n\r\n"
            + "--sinir\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
            + "S=C3=B6zle=C5=9Fme ektedir.\r\n--sinir\r\nContent-Type: application/octet-stream; name=\"ek.bin\"\r\n"
            + "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=\"ek.bin\"\r\n\r\nAAECAwQFBgc=\r\n"
            + "--sinir--\r\n").getBytes(StandardCharsets.UTF_8);
    /**
     * Given to CheckSmimeFile as its second argument; with this value the signed text file exits
     * 0, and with another value it exits 1.
     */
    private static final String TCKN = "10000000146";

    @TempDir
    static Path dir;
    private static SoftHsmToken token;
    private static NorverixSmartCard card;
    private static ECertificate rsa;
    /** A text and a multipart message signed as S/MIME BES with the card's RSA certificate. */
    private static Path signedText;
    private static Path signedMultipart;

    @BeforeAll
    static void setUp() throws Exception {
        // Order matters: the session opens on the token's slot, and the certificate is read from
        // the token before any signing.
        token = SoftHsmToken.trusted();
        card = new NorverixSmartCard(CardType.AKIS);
        card.openSession(token.slot);
        rsa = new ECertificate(token.certificate("rsa").getEncoded());
        // Signed with includeData true; LS7 asserts the result is still a detached
        // multipart/signed.
        signedText = Files.write(dir.resolve("metin.eml"), signer(false).sign(ESignatureType.TYPE_BES, new SignableByteArray(TEXT), cardSigner(), rsa, true));
        signedMultipart = Files.write(dir.resolve("ekli.eml"), signer(false).sign(ESignatureType.TYPE_BES, new SignableByteArray(MULTIPART), cardSigner(), rsa, true));
    }

    @AfterAll
    static void tearDown() throws Exception {
        // logout runs only when a session is logged in, because SmartCardManager may already have
        // logged the token out.
        if (card.isLogin()) {
            card.logout();
        }
        SoftHsmToken.close(card);
        FileUtils.deleteDirectory(STORE.toFile());
        // Restores the policies the test config changes, so later test classes start from the
        // defaults.
        NorverixTestConfig.resetPolicies();
    }

    /** The card's RSA signer, logging in again when another session (SmartCardManager) logged the token out. */
    private static BaseSigner cardSigner() throws Exception {
        // Login happens lazily here rather than in setUp, so each signing call still works after
        // another session has logged out.
        if (!card.isLogin()) {
            card.login(SoftHsmToken.PIN);
        }
        return card.getSigner(rsa);
    }

    /** The client's settings with the card's PIN. */
    private static SignatureConfigImpl config() {
        // Default client settings except the PIN, which SmartCardManager-based signing needs to
        // log in by itself.
        return new SignatureConfigImpl() {
            @Override
            public String pin() {
                return SoftHsmToken.PIN;
            }
        };
    }

    private static NorverixApiConfigImpl api() {
        return new NorverixApiConfigImpl() {
            @Override
            public boolean updateLanguage() {
                return false;
            }
        };
    }

    /**
     * With encrypted true, the signed attributes gain the encryption key preference and the S/MIME
     * capabilities checked in LS7.
     */
    private static NorverixMimeSigner signer(boolean encrypted) throws Exception {
        return new NorverixMimeSigner(config(), api(), new SignatureTimestampConfigImpl(), new PdfSignatureConfigImpl(), encrypted);
    }

    private static MimeMessage mime(byte[] bytes) throws Exception {
        // Parses the raw bytes with no mail session, which is enough for reading headers and
        // parts.
        return new MimeMessage((Session) null, new ByteArrayInputStream(bytes));
    }

    private static SignatureVerificationResult verify(Path file) throws Exception {
        return new MimeSignatureVerifier(file.toString()).verify();
    }

    @Test
    void LS7_messagesSignedAsSmimeWithTheCardWithSmimeAttributesWhenEncryptedAndAnExternalSignatureWrapped() throws Exception {
        // Both messages must come out as multipart/signed with their original Message-ID.
        for (Path file : new Path[] {signedText, signedMultipart}) {
            MimeMessage signed = mime(Files.readAllBytes(file));
            assertTrue(signed.isMimeType("multipart/signed"), file.toString());
            assertEquals("<ileti-1@kep.example>", signed.getMessageID());
            // detached, although includeData was true
            assertTrue(new BaseSignedData(SMIMESignedMessage.getSignedMessage(signed).getSignatureData()).isExternalContent());
        }

        NorverixMimeSigner encrypted = signer(true);
        // The returned bytes are not used; getBaseSignature then reads the CMS from this most
        // recent sign call.
        encrypted.sign(ESignatureType.TYPE_BES, new SignableByteArray(TEXT), cardSigner(), rsa, false);
        AttributeTable attributes = new CMSSignedData(encrypted.getBaseSignature()).getSignerInfos().getSigners().iterator().next().getSignedAttributes();
        // The preference is a tagged choice; tag 0 is the issuer-and-serial form, which is
        // implicitly tagged, hence getInstance with explicit false.
        ASN1TaggedObject choice = (ASN1TaggedObject) attributes.get(SMIMEAttributes.encrypKeyPref).getAttrValues().getObjectAt(0);
        assertEquals(0, choice.getTagNo());
        IssuerAndSerialNumber preference = IssuerAndSerialNumber.getInstance(ASN1Sequence.getInstance(choice, false));
        assertEquals(rsa.getSerialNumber(), preference.getSerialNumber().getValue());
        List<String> capabilities = new ArrayList<>();
        // getCapabilities(null) returns every capability, and the assertion below fixes their
        // order: triple DES, then RC2, then DES.
        for (Object capability : SMIMECapabilities.getInstance(attributes.get(SMIMEAttributes.smimeCapabilities).getAttrValues().getObjectAt(0)).getCapabilities(null)) {
            capabilities.add(((SMIMECapability) capability).getCapabilityID().getId());
        }
        assertEquals(Arrays.asList(SMIMECapability.dES_EDE3_CBC.getId(), SMIMECapability.rC2_CBC.getId(), SMIMECapability.dES_CBC.getId()), capabilities);

        // a detached CAdES made by the CAdES signer over the part the wrapping signs, wrapped afterwards
        byte[] part = SMIMESignedMessage.getSignedMessage(mime(Files.readAllBytes(signedText))).getContentData();
        byte[] external = new NorverixCadesSigner(new SignatureConfigImpl(), new NorverixApiConfigImpl(), new SignatureTimestampConfigImpl(),
                new PdfSignatureConfigImpl()).sign(ESignatureType.TYPE_BES, new SignableByteArray(part), cardSigner(), rsa, false);
        // signExternal places a signature made elsewhere into the S/MIME structure instead of
        // signing again.
        Path wrapped = Files.write(dir.resolve("dis.eml"), signer(false).signExternal(new SignableByteArray(TEXT), external));
        assertTrue(verify(wrapped).isVerified());

        // the card and certificate SmartCardManager finds, with the PIN of the settings
        token.insertCard();
        Path found = Files.write(dir.resolve("kart.eml"), signer(false).sign(ESignatureType.TYPE_BES, new SignableByteArray(TEXT), false));
        assertTrue(verify(found).isVerified());
    }

    @Test
    void LS7_coreMimeSignerBesWithSmimeAttributesEsaV2WithTheStandInTsaExternalAndWithTheCardItFinds() throws Exception {
        // The TSA URL below is built from server.port(), so it follows whatever port the server
        // reports after starting.
        KepServer server = KepServer.start(0, Files.writeString(dir.resolve("tx.txt"), ""), token.pki);
        try {
            SignatureTimestampConfigImpl tsa = new SignatureTimestampConfigImpl() {
                @Override
                public String host() {
                    return "http://localhost:" + server.port() + "/tsa";
                }
            };
            // The core signer with encrypted true must give the same S/MIME signed attributes as
            // the non-core signer.
            NorverixCoreMimeSigner core = new NorverixCoreMimeSigner(config(), api(), tsa, new PdfSignatureConfigImpl(), true);
            Path bes = Files.write(dir.resolve("core-bes.eml"), core.sign(ESignatureType.TYPE_BES, new SignableByteArray(MULTIPART), cardSigner(), rsa, true));
            assertTrue(verify(bes).isVerified());
            SignerInformation signerInfo = new CMSSignedData(core.getBaseSignature()).getSignerInfos().getSigners().iterator().next();
            assertNotNull(signerInfo.getSignedAttributes().get(SMIMEAttributes.encrypKeyPref));
            assertNotNull(signerInfo.getSignedAttributes().get(SMIMEAttributes.smimeCapabilities));

            // ESAv2 needs a time stamp, which is fetched from the server's /tsa path given by the
            // tsa settings.
            Path esaV2 = Files.write(dir.resolve("core-esa.eml"), core.sign(ESignatureType.TYPE_ESAv2, new SignableByteArray(TEXT), cardSigner(), rsa, false));
            SignatureVerificationResult result = verify(esaV2);
            assertTrue(result.isVerified(), result.getLogMessage());
            // The ESAv2 signature must carry this unsigned attribute, read from the CMS of the
            // last sign call.
            assertNotNull(new CMSSignedData(core.getBaseSignature()).getSignerInfos().getSigners().iterator().next()
                    .getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa.branch("48")));

            // Wraps the ESAv2 signature just made over TEXT, so the wrapped message verifies
            // against the same body.
            Path wrapped = Files.write(dir.resolve("core-dis.eml"), core.signExternal(new SignableByteArray(TEXT), core.getBaseSignature()));
            assertTrue(verify(wrapped).isVerified());
            token.insertCard();
            // the core signer declares the configured algorithm, so it is set for the key of the certificate the card gives first
            boolean ec = "EC".equals(SmartCardManager.getInstance().getSignatureCertificate(true, false).asX509Certificate().getPublicKey().getAlgorithm());
            SignatureConfigImpl forCard = new SignatureConfigImpl() {
                @Override
                public String pin() {
                    return SoftHsmToken.PIN;
                }

                @Override
                public String signatureAlg() {
                    return ec ? "ECDSA-with-SHA384" : "RSA-with-SHA256";
                }
            };
            core = new NorverixCoreMimeSigner(forCard, api(), tsa, new PdfSignatureConfigImpl(), true);
            Path found = Files.write(dir.resolve("core-kart.eml"), core.sign(ESignatureType.TYPE_BES, new SignableByteArray(TEXT), false));
            assertTrue(verify(found).isVerified());
        } finally {
            // The server is stopped in finally so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    void LV2_signedMessagesVerifyAChangedBodyFailsAndAnUnsignedMessageIsInvalid() throws Exception {
        for (Path file : new Path[] {signedText, signedMultipart}) {
            MimeSignatureVerifier verifier = new MimeSignatureVerifier(file.toString());
            SignatureVerificationResult result = verifier.verify();
            assertTrue(result.isVerified(), file + ": " + result);
            // The verifier must report the card's RSA certificate as the signer.
            assertEquals(rsa, verifier.getSignerCertificate());
        }
        // ISO-8859-1 maps every byte to one char and back, so the replacement changes only the
        // targeted ASCII characters and leaves the UTF-8 bytes intact.
        String text = new String(Files.readAllBytes(signedMultipart), StandardCharsets.ISO_8859_1);
        // Changing one base64 character alters the attachment's decoded bytes, so the digest check
        // must fail and the message must mention "özet".
        Path changed = Files.write(dir.resolve("degisik.eml"), text.replace("AAECAwQFBgc=", "AAECAwQFBgg=").getBytes(StandardCharsets.ISO_8859_1));
        SignatureVerificationResult broken = verify(changed);
        assertFalse(broken.isVerified());
        assertTrue(broken.getMessage().contains("özet"), broken.getMessage());

        // A plain text/plain message is built directly as a MimeMessage, with no file involved.
        SignatureVerificationResult unsigned = new MimeSignatureVerifier(mime(TEXT)).verify();
        assertFalse(unsigned.isVerified());
        assertEquals("S/MIME formatı geçersiz veya bozuk", unsigned.getMessage());
        assertTrue(unsigned.getLogMessage().contains("Not a signed S/MIME message"), unsigned.getLogMessage());
        // a multipart/signed without its signature part: invalid too, and the earlier result keeps its own log
        Path noSignature = Files.write(dir.resolve("imzasiz.eml"), text.replace("application/pkcs7-signature;", "text/plain;").getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(verify(noSignature).getLogMessage().contains("pkcs7-signature part"));
        // Rechecked after a second verification, so each result must keep its own log rather than
        // one shared by all verifiers.
        assertTrue(unsigned.getLogMessage().contains("Not a signed S/MIME message"), unsigned.getLogMessage());
    }

    @Test
    void pkcs7MimeWithTheContentInsideVerifies() throws Exception {
        // includeData true embeds the content, so the message below carries it inside the CMS
        // rather than as a separate part.
        byte[] attached = new NorverixCadesSigner(new SignatureConfigImpl(), new NorverixApiConfigImpl(), new SignatureTimestampConfigImpl(),
                new PdfSignatureConfigImpl()).sign(ESignatureType.TYPE_BES, new SignableByteArray(TEXT), cardSigner(), rsa, true);
        MimeMessage message = new MimeMessage((Session) null);
        // Sent as application/pkcs7-mime in base64, which the verifier must unwrap to reach the
        // content inside.
        message.setContent(attached, "application/pkcs7-mime; smime-type=signed-data; name=smime.p7m");
        message.setHeader("Content-Transfer-Encoding", "base64");
        // saveChanges writes the headers that setContent and setHeader have set.
        message.saveChanges();
        assertTrue(new MimeSignatureVerifier(message).verify().isVerified());
    }

    /** Runs the tool in a child JVM in the given directory, behind the test licence. */
    private static ToolRun run(Path workDir, String tool, String... args) throws Exception {
        // No extra environment, empty standard input and no -D settings.
        return ToolRun.run(workDir, Map.of(), "", List.of(), tool, args);
    }

    @Test
    void LT5_checkSmimeFileExitCodes() throws Exception {
        // the signer certificate of a CMS made elsewhere with an expired certificate of another test PKI
        Path old = dir.resolve("eski-pki");
        // Writes a second PKI whose rsa.p8 key and rsa.crt certificate are read below.
        TestCa.write(old, "days=-1");
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(
                new JcaContentSignerBuilder("SHA256withRSA").build(KeyFactory.getInstance("RSA").generatePrivate(
                        new PKCS8EncodedKeySpec(Files.readAllBytes(old.resolve("rsa.p8"))))), certificate(old)));
        generator.addCertificates(new JcaCertStore(List.of(certificate(old))));
        byte[] part = SMIMESignedMessage.getSignedMessage(mime(Files.readAllBytes(signedText))).getContentData();
        // false leaves the content out, giving a detached CMS over the same part the card signed.
        byte[] cms = generator.generate(new CMSProcessableByteArray(part), false).getEncoded();
        Path expired = Files.write(dir.resolve("suresi-gecmis.eml"), signer(false).signExternal(new SignableByteArray(TEXT), cms));
        Path unsigned = Files.write(dir.resolve("duz.eml"), TEXT);
        // Uppercasing text in the body after signing keeps the structure intact but breaks the
        // digest.
        String changed = new String(Files.readAllBytes(signedText), StandardCharsets.ISO_8859_1).replace("ekted", "EKTED");
        Path forged = Files.write(dir.resolve("sahte.eml"), changed.getBytes(StandardCharsets.ISO_8859_1));

        String main = "CheckSmimeFile";
        // Expected exits: 0 for a good signature with the matching value, 1 for another value, 3
        // for the expired-certificate signature, 248 for an unsigned file, 252 for a changed body,
        // 255 when the second argument is missing.
        assertEquals(0, run(dir, main, signedText.toString(), TCKN).exit);
        assertEquals(1, run(dir, main, signedText.toString(), "12345678950").exit);
        assertEquals(3, run(dir, main, expired.toString(), TCKN).exit);
        assertEquals(248, run(dir, main, unsigned.toString(), TCKN).exit);
        assertEquals(252, run(dir, main, forged.toString(), TCKN).exit);
        assertEquals(255, run(dir, main, signedText.toString()).exit);
    }

    private static X509Certificate certificate(Path pki) throws Exception {
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = Files.newInputStream(pki.resolve("rsa.crt"))) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void LT6_fileMimeSignatureVerifierWritesOneLinePerListedFile() throws Exception {
        // A separate directory holds the list and log, because the tool gets no arguments and
        // finds listVerifier and verification.log by name in its working directory.
        Path work = Files.createDirectories(dir.resolve("toplu"));
        String changed = new String(Files.readAllBytes(signedText), StandardCharsets.ISO_8859_1).replace("ekted", "EKTED");
        Path broken = Files.write(work.resolve("degisik.eml"), changed.getBytes(StandardCharsets.ISO_8859_1));
        // Four entries: a valid file, a blank line, a changed file and a file that does not exist;
        // the blank line adds no log line, so three files are counted.
        Files.write(work.resolve("listVerifier"), List.of(signedText.toString(), "", broken.toString(), work.resolve("yok.eml").toString()));

        ToolRun result = run(work, "FileMimeSignatureVerifier");
        List<String> log = Files.readAllLines(work.resolve("verification.log"));
        // The child's output is the failure message, so a wrong line count shows what the tool
        // printed.
        assertEquals(4, log.size(), result.out);
        assertTrue(log.get(0).startsWith("Ahmet Yılmaz <ahmet@kep.example>\t<ileti-1@kep.example>\ttrue\t"), log.get(0));
        // A failed check shows false in a middle column and ends with the file path followed by a
        // tab.
        assertTrue(log.get(1).contains("\tfalse\t") && log.get(1).endsWith(broken + "\t"), log.get(1));
        assertTrue(log.get(2).startsWith("FILE: " + work.resolve("yok.eml") + "\tERROR: FileNotFoundException"), log.get(2));
        // The last line counts the three non-blank entries, including the file that was not found.
        assertEquals("Finished. Total processed files: 3", log.get(3));
    }
}
