/*
 * Wraps an incoming MIME message into an S/MIME multipart/signed structure. The 5-argument sign
 * parses the input, can reject input that is already signed, nests the existing body inside a
 * one-part multipart/mixed, serializes that part and passes the bytes to the inherited CAdES
 * signer. It then pairs the same part with the returned signature as a detached smime.p7s
 * attachment. signExternal follows the same path but takes the signature bytes from the caller
 * instead of producing them. makeSignedMimePart, addHashHeader and makeContentBodyPart are static
 * helpers used by both paths, and the 3-argument sign gets the certificate and signer from the
 * smart card before delegating.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.PreencodedMimeBodyPart;

import org.apache.commons.codec.EncoderException;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.util.Strings;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.mime.NorverixMimeMessage;
import tr.gov.quabeto.kep.signature.norverix.verification.MimeSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;
import tr.gov.quabeto.kep.signature.utility.EncoderUtils;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;

/**
 * Inherits baseSignature and the CAdES sign from NorverixCadesSigner; the 5-argument sign stores
 * its CMS bytes in that field, so one instance carries the result of its latest call.
 */
public class NorverixMimeSigner extends NorverixCadesSigner {

    /**
     * Content-Type of the signature part; makeSignedMimePart applies it both through setContent
     * and as an explicit header.
     */
    private final static String DETACHED_SIGNATURE_TYPE = "application/pkcs7-signature; name=smime.p7s; smime-type=signed-data";

    private DigestAlg digestAlg = DigestAlg.SHA256;

    @SuppressWarnings("squid:S107")
    public NorverixMimeSigner(
            KepSignatureConfig kepSignatureConfig,
            KepNorverixApiConfig kepNorverixApiConfig,
            KepSignatureTimestampConfig kepSignatureTimestampConfig,
            KepPdfSignatureConfig kepPdfSignatureConfig
    ) throws FileNotFoundException, ESYAException {
        // Forwards all four configurations unchanged to NorverixCadesSigner.
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
    }

    @SuppressWarnings("squid:S107")
    public NorverixMimeSigner(
            KepSignatureConfig kepSignatureConfig,
            KepNorverixApiConfig kepNorverixApiConfig,
            KepSignatureTimestampConfig kepSignatureTimestampConfig,
            KepPdfSignatureConfig kepPdfSignatureConfig,
            boolean encrypted
    ) throws FileNotFoundException, ESYAException {
        // The encrypted flag is only passed on to the superclass; nothing in this class reads it.
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig, encrypted);
    }

    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, BaseSigner signer, ECertificate certificate, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {
        try {
            // The session is built from empty Properties and is only used to construct and parse
            // the message.
            Session session = Session.getInstance(new Properties());
            NorverixMimeMessage kepMimeMessage = new NorverixMimeMessage(session, dataToBeSigned.getAsInputStream());

            // With checkSignature enabled, input whose top-level type is multipart/signed or a
            // pkcs7-mime type is refused instead of being signed a second time.
            if (getKepSignatureConfig().checkSignature()) {
                if (isSignedFile(kepMimeMessage)) {
                    throw new AlreadySignedDataException(eSignatureType);
                }
            }

            // getContent gives a String for a plain text body and a Multipart for a multipart
            // body; any other content fails the Multipart cast in the else branch and reaches the
            // caller as a KepSignatureException.
            Object objContent = kepMimeMessage.getContent();
            Multipart multiPart = new MimeMultipart("mixed");

            if (objContent instanceof String) {

                // The text is re-encoded as quoted-printable and stored preencoded, so JavaMail
                // writes these bytes as they are under a UTF-8 text/plain type.
                PreencodedMimeBodyPart bodyPart = new PreencodedMimeBodyPart("quoted-printable");
                bodyPart.setContent(EncoderUtils.encodeQP((String) objContent), "text/plain; charset = UTF-8");

                multiPart.addBodyPart(bodyPart);

                kepMimeMessage.setContent(multiPart);
            } else {
                // The existing multipart becomes the content of one new part, so in both branches
                // the message ends up holding a multipart/mixed with exactly one child.
                MimeBodyPart bodyPart = new MimeBodyPart();

                bodyPart.setContent((Multipart) objContent);

                multiPart.addBodyPart(bodyPart);
                kepMimeMessage.setContent(multiPart);

            }
            // saveChanges fills in the Content-Type, boundary and transfer-encoding headers; the
            // part is read back afterwards so its serialized form includes them.
            kepMimeMessage.saveChanges();
            MimeMultipart multipartOut = (MimeMultipart) kepMimeMessage.getContent();
            MimeBodyPart bodyOut = (MimeBodyPart) multipartOut.getBodyPart(0);

            // These bytes, headers included, are what gets signed; the same part object is later
            // written as the first child of multipart/signed, which is what a verifier checks the
            // signature against.
            ByteArrayOutputStream contentOut = new ByteArrayOutputStream();
            bodyOut.writeTo(contentOut);

            ISignable signableData = new SignableByteArray(contentOut.toByteArray());

            // Passes includeData as false whatever the caller gave, and keeps the returned CMS
            // bytes in baseSignature before they are attached below.
            baseSignature = super.sign(eSignatureType, signableData, signer, certificate, Boolean.valueOf(false));

            // micalg is fixed to SHA-256; the result is multipart/signed with the content part
            // first and smime.p7s second.
            MimeMultipart signedMultipart = makeSignedMimePart(makeContentBodyPart(bodyOut), "SHA-256", baseSignature);

            // Setting the new content and calling saveChanges again assigns the outer Content-Type
            // and boundary before the whole message is written.
            kepMimeMessage.setContent(signedMultipart);
            kepMimeMessage.saveChanges();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            kepMimeMessage.writeTo(out);

            return out.toByteArray();
        } catch (AlreadySignedDataException e) {
            throw e;
        } catch (EncoderException | IOException | SMIMEException | MessagingException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {
        // Picks the signing certificate and a signer from the smart card using the configured PIN
        // and signature algorithm, signs through the 5-argument sign, then logs out. Logout is
        // only reached when signing returns normally; failures are wrapped, except
        // AlreadySignedDataException, which passes through.
        try {
            boolean checkQCStatement = getKepNorverixApiConfig().checkQCStatement();
            SmartCardManager smartCardManager = SmartCardManager.getInstance();
            ECertificate cert = smartCardManager.getSignatureCertificate(checkQCStatement, !checkQCStatement);
            BaseSigner signer = smartCardManager.getSigner(getKepSignatureConfig().pin(), cert, getKepSignatureConfig().signatureAlg(), null);
            byte[] signature = sign(eSignatureType, dataToBeSigned, signer, cert, includeData);
            smartCardManager.logout();
            return signature;
        } catch (AlreadySignedDataException e) {
            throw e;
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Verilen stream MIME standartına uygun imzalı MIME olarak imzalanır.
     *
     * @param dataToBeSigned imzalanacak stream.
     * @param signature      Dışardan gelen detached imza.
     * @return MIME imza dosyası.
     * @throws KepSignatureException KEP imza seviyesi hatası.
     */
    public byte[] signExternal(ISignable dataToBeSigned, byte[] signature) throws KepSignatureException {
        // Runs the same wrapping steps as sign but attaches the given signature without computing
        // or checking it, so that signature has to cover the serialized first part exactly as sign
        // would produce it.
        try {
            Session session = Session.getInstance(new Properties());
            NorverixMimeMessage kepMimeMessage = new NorverixMimeMessage(session, dataToBeSigned.getAsInputStream());

            if (getKepSignatureConfig().checkSignature()) {
                if (isSignedFile(kepMimeMessage)) {
                    // This exception has no catch of its own here, so it reaches the caller
                    // wrapped in a KepSignatureException, always reporting TYPE_BES.
                    throw new AlreadySignedDataException(ESignatureType.TYPE_BES);
                }
            }

            Object objContent = kepMimeMessage.getContent();
            Multipart multiPart = new MimeMultipart("mixed");

            if (objContent instanceof String) {

                PreencodedMimeBodyPart bodyPart = new PreencodedMimeBodyPart("quoted-printable");
                bodyPart.setContent(EncoderUtils.encodeQP((String) objContent), "text/plain; charset = UTF-8");

                multiPart.addBodyPart(bodyPart);

                kepMimeMessage.setContent(multiPart);
            } else {
                MimeBodyPart bodyPart = new MimeBodyPart();

                bodyPart.setContent((Multipart) objContent);

                multiPart.addBodyPart(bodyPart);
                kepMimeMessage.setContent(multiPart);

            }
            kepMimeMessage.saveChanges();
            MimeMultipart multipartOut = (MimeMultipart) kepMimeMessage.getContent();
            MimeBodyPart bodyOut = (MimeBodyPart) multipartOut.getBodyPart(0);

            // micalg stays SHA-256 whatever algorithm produced the external signature.
            MimeMultipart signedMultipart = makeSignedMimePart(makeContentBodyPart(bodyOut), "SHA-256", signature);

            kepMimeMessage.setContent(signedMultipart);
            kepMimeMessage.saveChanges();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            kepMimeMessage.writeTo(out);

            return out.toByteArray();
        } catch (EncoderException | IOException | SMIMEException | MessagingException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Builds the two-part signed body: content first, then a part carrying contentValue with the
     * detached-signature type, an attachment disposition named smime.p7s and base64 transfer
     * encoding. With hashAlg "SHA-256" the subtype string becomes signed;
     * protocol="application/pkcs7-signature"; micalg=SHA-256, and a null hashAlg leaves micalg
     * out.
     */
    public static MimeMultipart makeSignedMimePart(MimeBodyPart content, String hashAlg, byte[] contentValue) throws SMIMEException, MessagingException {

        MimeBodyPart signaturePart = new MimeBodyPart();
        signaturePart.setContent(contentValue, DETACHED_SIGNATURE_TYPE);
        signaturePart.addHeader("Content-Type", DETACHED_SIGNATURE_TYPE);
        signaturePart.addHeader("Content-Disposition", "attachment; filename=\"smime.p7s\"");
        signaturePart.addHeader("Content-Description", "S/MIME Cryptographic Signature");
        signaturePart.addHeader("Content-Transfer-Encoding", "base64");

        StringBuilder header = new StringBuilder("signed; protocol=\"application/pkcs7-signature\"");

        if (hashAlg != null) {
            addHashHeader(header, hashAlg);
        }

        // MimeMultipart puts multipart/ in front of this string and adds a generated boundary.
        MimeMultipart mm = new MimeMultipart(header.toString());

        mm.addBodyPart(content);
        mm.addBodyPart(signaturePart);

        return mm;
    }

    /**
     * Appends a micalg parameter for one hash name. The set holds just that name, so the loop runs
     * once and the value is written unquoted: a header ending in
     * protocol="application/pkcs7-signature" with hash SHA-256 gains ; micalg=SHA-256.
     */
    public static void addHashHeader(StringBuilder header, String hash) {

        int count = 0;
        Set<String> micAlgs = new HashSet<String>();
        micAlgs.add(hash);

        for (String micAlg : micAlgs) {
            if (count == 0) {
                if (micAlgs.size() != 1) {
                    header.append("; micalg=\"");
                } else {
                    header.append("; micalg=");
                }
            } else {
                header.append(',');
            }
            header.append(micAlg);
            count++;
        }

        if (count != 0) {
            if (micAlgs.size() != 1) {
                header.append('\"'); // close the quoting of micalg
            }
        }
    }

    public static MimeBodyPart makeContentBodyPart(MimeBodyPart content) throws SMIMEException {
        // Copies the content-* headers computed by saveChanges back onto the part
        try {
            // Runs the part's data handler and every one of its headers through a temporary
            // message with no session, so saveChanges works out the content headers as it would
            // for a full message; the part itself is returned, modified in place.
            NorverixMimeMessage message = new NorverixMimeMessage((Session) null);
            Enumeration e = content.getAllHeaders();

            message.setDataHandler(content.getDataHandler());

            while (e.hasMoreElements()) {
                Header hdr = (Header) e.nextElement();
                message.setHeader(hdr.getName(), hdr.getValue());
            }

            message.saveChanges();
            e = message.getAllHeaders();
            while (e.hasMoreElements()) {
                Header hdr = (Header) e.nextElement();
                // Lower-casing makes the prefix match Content-Type and CONTENT-TYPE alike; headers
                // outside the content- family are left on the part untouched.
                if (Strings.toLowerCase(hdr.getName()).startsWith("content-")) {
                    content.setHeader(hdr.getName(), hdr.getValue());
                }
            }
            return content;

        } catch (MessagingException e) {
            throw new SMIMEException("exception saving message state.", e);
        }
    }


    /**
     * Reports true for a top-level multipart/signed, application/pkcs7-mime or
     * application/x-pkcs7-mime type; a MessagingException while reading the type counts as
     * unsigned, so such input goes on to be signed.
     */
    public static boolean isSignedFile(NorverixMimeMessage kepMimeMessage) {

        try {
            if (
                    (kepMimeMessage.isMimeType("multipart/signed")) ||
                            (kepMimeMessage.isMimeType("application/pkcs7-mime")) ||
                            (kepMimeMessage.isMimeType("application/x-pkcs7-mime"))
            ) {
                return true;
            } else {
                return false;
            }

        } catch (MessagingException e) {
            return false;
        }

    }

    /**
     * Returns the CMS bytes stored by the latest 5-argument sign on this instance; signExternal
     * does not update it.
     */
    @Override
    public byte[] getBaseSignature(){
        return this.baseSignature;
    }

    /**
     * Signs an .eml file from disk at BES level through the smart card path and writes the result.
     * It then reads that file back through MimeSignatureVerifier and prints the signer subject
     * with the verification log message.
     */
    public static void main(String[] args) throws Exception {

        String filename = "D:/icerik/red.eml";

        ISignable toBeSignedDataMail = new SignableFile(new File(filename));

        NorverixMimeSigner norverixMimeSigner = new NorverixMimeSigner(
                SignatureModule.getInstance().getKepSignatureConfig(),
                SignatureModule.getInstance().getKepNorverixApiConfig(),
                SignatureModule.getInstance().getTimestampConfig(),
                SignatureModule.getInstance().getKepPdfSignatureConfig()
        );

        byte[] signedMail = norverixMimeSigner.sign(ESignatureType.TYPE_BES, toBeSignedDataMail, Boolean.valueOf(false));
        FileUtils.writeFile("D:/icerik/Signed.eml", signedMail);


        String eml = "D:/icerik/Signed.eml";
        MimeSignatureVerifier signatureVerifier = new MimeSignatureVerifier(eml);
        SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();

        System.out.println(signatureVerifier.getSignerCertificate().getSubject() + "\r" + signatureVerificationResult.getLogMessage());

    }

}
