/*
 * Turns a raw MIME message into an S/MIME multipart/signed message with a detached PKCS#7
 * signature. The message body is first wrapped as the only part of a multipart/mixed container,
 * and that part's serialized bytes become the signed content. The signature comes from the
 * inherited signer, from a smart card, or from the caller in signExternal. makeSignedMimePart then
 * pairs the content part with a signature part, and the whole message is written back out as
 * bytes.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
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

public class NorverixCoreMimeSigner extends NorverixCoreSigner {
    /**
     * Used both as the data handler type and as the explicit Content-Type header of the signature
     * part, so the two always agree.
     */
    private static final String DETACHED_SIGNATURE_TYPE = "application/pkcs7-signature; name=smime.p7s; smime-type=signed-data";
    private DigestAlg digestAlg = DigestAlg.SHA256;

    public NorverixCoreMimeSigner(KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig,
                                 KepSignatureTimestampConfig kepSignatureTimestampConfig, KepPdfSignatureConfig kepPdfSignatureConfig) throws FileNotFoundException, ESYAException {
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
    }

    /**
     * Same as the first constructor, but also forwards the encrypted flag to the superclass.
     */
    public NorverixCoreMimeSigner(KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig,
                                 KepSignatureTimestampConfig kepSignatureTimestampConfig, KepPdfSignatureConfig kepPdfSignatureConfig, boolean encrypted) throws FileNotFoundException, ESYAException {
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig, encrypted);
    }

    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, BaseSigner signer, ECertificate certificate, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {
        // Parsing uses an empty Properties session, so no mail server settings affect how the
        // input is read.
        try {
            Session session = Session.getInstance(new Properties());
            NorverixMimeMessage kepMimeMessage = new NorverixMimeMessage(session, dataToBeSigned.getAsInputStream());
            // Any multipart/signed or PKCS#7 message is rejected only when the config asks for the
            // check; otherwise it is wrapped and signed again.
            if (this.getKepSignatureConfig().checkSignature() && isSignedFile(kepMimeMessage)) {
                throw new AlreadySignedDataException(eSignatureType);
            } else {
                Object objContent = kepMimeMessage.getContent();
                Multipart multiPart = new MimeMultipart("mixed");
                MimeBodyPart bodyPart;
                // Plain text is re-encoded as quoted-printable UTF-8 so its bytes stay stable in
                // transit and still match the signature; any content that is neither String nor
                // Multipart fails the cast and ends up as KepSignatureException.
                if (objContent instanceof String) {
                    bodyPart = new PreencodedMimeBodyPart("quoted-printable");
                    bodyPart.setContent(EncoderUtils.encodeQP((String) objContent), "text/plain; charset = UTF-8");
                    multiPart.addBodyPart(bodyPart);
                    kepMimeMessage.setContent(multiPart);
                } else {
                    bodyPart = new MimeBodyPart();
                    bodyPart.setContent((Multipart) objContent);
                    multiPart.addBodyPart(bodyPart);
                    kepMimeMessage.setContent(multiPart);
                }

                // saveChanges regenerates the boundary and content headers; without it, the part
                // serialized below would not carry the headers that end up in the output.
                kepMimeMessage.saveChanges();
                MimeMultipart mout = (MimeMultipart) kepMimeMessage.getContent();
                MimeBodyPart bout = (MimeBodyPart) mout.getBodyPart(0);
                ByteArrayOutputStream contentOut = new ByteArrayOutputStream();
                // The part is written with its headers, because S/MIME signs the whole MIME
                // entity, not just its body.
                bout.writeTo(contentOut);
                ISignable signableData = new SignableByteArray(contentOut.toByteArray());
                // The false argument makes the superclass produce a detached signature; the
                // content travels beside it as the first multipart part. The result is kept for
                // getBaseSignature.
                this.baseSignature = super.sign(eSignatureType, signableData, signer, certificate, false);
                // makeContentBodyPart normalises the part's content headers so the part emitted
                // next to the signature matches the bytes just signed.
                MimeMultipart mm = makeSignedMimePart(makeContentBodyPart(bout), "SHA-256", this.baseSignature);
                kepMimeMessage.setContent(mm);
                kepMimeMessage.saveChanges();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                kepMimeMessage.writeTo(out);
                return out.toByteArray();
            }
        } catch (AlreadySignedDataException e) {
            throw e;
        } catch (EncoderException e) {
            throw new KepSignatureException(e);
        } catch (IOException e) {
            throw new KepSignatureException(e);
        } catch (SMIMEException e) {
            throw new KepSignatureException(e);
        } catch (MessagingException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {
        try {
            boolean checkQCStatement = this.getKepNorverixApiConfig().checkQCStatement();
            SmartCardManager smartCardManager = SmartCardManager.getInstance();
            // With the QC statement check on, the call receives true, false; with it off, false,
            // true.
            ECertificate cert = smartCardManager.getSignatureCertificate(checkQCStatement, !checkQCStatement);
            BaseSigner signer = smartCardManager.getSigner(this.getKepSignatureConfig().pin(), cert, this.getKepSignatureConfig().signatureAlg(), null);
            byte[] signature = this.sign(eSignatureType, dataToBeSigned, signer, cert, includeData);
            // Logout runs after the signature bytes have been produced.
            smartCardManager.logout();
            return signature;
        } catch (AlreadySignedDataException e) {
            throw e;
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Builds the same envelope as sign but uses a signature computed elsewhere; for the result to
     * verify, that signature must cover the first part's bytes exactly as sign serializes them.
     */
    public byte[] signExternal(ISignable dataToBeSigned, byte[] signature) throws KepSignatureException {
        try {
            Session session = Session.getInstance(new Properties());
            NorverixMimeMessage kepMimeMessage = new NorverixMimeMessage(session, dataToBeSigned.getAsInputStream());
            if (this.getKepSignatureConfig().checkSignature() && isSignedFile(kepMimeMessage)) {
                // No specific catch precedes the general one, so this exception reaches the caller
                // wrapped in KepSignatureException.
                throw new AlreadySignedDataException(ESignatureType.TYPE_BES);
            } else {
                Object objContent = kepMimeMessage.getContent();
                Multipart multiPart = new MimeMultipart("mixed");
                MimeBodyPart bodyPart;
                if (objContent instanceof String) {
                    bodyPart = new PreencodedMimeBodyPart("quoted-printable");
                    bodyPart.setContent(EncoderUtils.encodeQP((String) objContent), "text/plain; charset = UTF-8");
                    multiPart.addBodyPart(bodyPart);
                    kepMimeMessage.setContent(multiPart);
                } else {
                    bodyPart = new MimeBodyPart();
                    bodyPart.setContent((Multipart) objContent);
                    multiPart.addBodyPart(bodyPart);
                    kepMimeMessage.setContent(multiPart);
                }

                kepMimeMessage.saveChanges();
                MimeMultipart mout = (MimeMultipart) kepMimeMessage.getContent();
                MimeBodyPart bout = (MimeBodyPart) mout.getBodyPart(0);
                MimeMultipart mm = makeSignedMimePart(makeContentBodyPart(bout), "SHA-256", signature);
                kepMimeMessage.setContent(mm);
                kepMimeMessage.saveChanges();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                kepMimeMessage.writeTo(out);
                return out.toByteArray();
            }
        } catch (EncoderException e) {
            throw new KepSignatureException(e);
        } catch (IOException e) {
            throw new KepSignatureException(e);
        } catch (SMIMEException e) {
            throw new KepSignatureException(e);
        } catch (MessagingException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Content goes first and the signature second, the order multipart/signed requires. With
     * hashAlg "SHA-256", the content type becomes multipart/signed;
     * protocol="application/pkcs7-signature"; micalg=SHA-256, and a null hashAlg leaves out
     * micalg.
     */
    public static MimeMultipart makeSignedMimePart(MimeBodyPart content, String hashAlg, byte[] contentValue) throws SMIMEException, MessagingException {
        MimeBodyPart sig = new MimeBodyPart();
        sig.setContent(contentValue, DETACHED_SIGNATURE_TYPE);
        sig.addHeader("Content-Type", DETACHED_SIGNATURE_TYPE);
        sig.addHeader("Content-Disposition", "attachment; filename=\"smime.p7s\"");
        sig.addHeader("Content-Description", "S/MIME Cryptographic Signature");
        // The declared base64 transfer encoding tells readers how the binary PKCS#7 bytes are
        // carried in the text message.
        sig.addHeader("Content-Transfer-Encoding", "base64");
        StringBuilder header = new StringBuilder("signed; protocol=\"application/pkcs7-signature\"");
        if (hashAlg != null) {
            addHashHeader(header, hashAlg);
        }
        // The string passed here is the subtype with its parameters; MimeMultipart puts
        // "multipart/" in front and adds a boundary.
        MimeMultipart mm = new MimeMultipart(header.toString());
        mm.addBodyPart(content);
        mm.addBodyPart(sig);
        return mm;
    }

    /**
     * Builds the micalg parameter from a set that holds the single given name, so duplicates
     * cannot occur. Tracing "SHA-256": count is 0 and the size is 1, so "; micalg=SHA-256" is
     * appended with no quotes, and no closing quote follows.
     */
    public static void addHashHeader(StringBuilder header, String hash) {
        int count = 0;
        Set<String> micAlgs = new HashSet<>();
        micAlgs.add(hash);
        for (Iterator<String> iterator = micAlgs.iterator(); iterator.hasNext(); ++count) {
            String micAlg = iterator.next();
            if (count == 0) {
                // Only a list of several algorithms is quoted and comma-separated; a single name
                // goes in bare.
                if (micAlgs.size() != 1) {
                    header.append("; micalg=\"");
                } else {
                    header.append("; micalg=");
                }
            } else {
                header.append(',');
            }

            header.append(micAlg);
        }

        if (count != 0 && micAlgs.size() != 1) {
            header.append('"');
        }

    }

    // Saves a temporary message built from the part so its computed content headers can be copied back onto the part.
    public static MimeBodyPart makeContentBodyPart(MimeBodyPart content) throws SMIMEException {
        try {
            // The throwaway message has no session; it exists only so saveChanges can compute
            // headers for the part's data handler.
            NorverixMimeMessage msg = new NorverixMimeMessage((Session) null);
            Enumeration e = content.getAllHeaders();
            msg.setDataHandler(content.getDataHandler());
            // Copying the part's existing headers first keeps any values they already set, such as
            // the quoted-printable transfer encoding, instead of letting defaults replace them.
            while (e.hasMoreElements()) {
                Header hdr = (Header) e.nextElement();
                msg.setHeader(hdr.getName(), hdr.getValue());
            }
            msg.saveChanges();
            e = msg.getAllHeaders();
            while (e.hasMoreElements()) {
                Header hdr = (Header) e.nextElement();
                // Only Content-* headers are copied back; message-level headers such as Message-ID
                // or MIME-Version that saveChanges may add stay off the part. The same part object
                // is changed in place and returned.
                if (Strings.toLowerCase(hdr.getName()).startsWith("content-")) {
                    content.setHeader(hdr.getName(), hdr.getValue());
                }
            }
            return content;
        } catch (MessagingException e) {
            // MessagingException is converted to SMIMEException so this helper fits the S/MIME
            // exception signatures of its callers.
            throw new SMIMEException("exception saving message state.", e);
        }
    }

    /**
     * Checks the top-level type only, so a signed part nested inside a multipart/mixed message is
     * not detected.
     */
    public static boolean isSignedFile(NorverixMimeMessage kepMimeMessage) {
        try {
            if (kepMimeMessage.isMimeType("multipart/signed") ||
                    kepMimeMessage.isMimeType("application/pkcs7-mime") ||
                    kepMimeMessage.isMimeType("application/x-pkcs7-mime")
            ) {
                return true;
            }
        } catch (MessagingException e) {
            // If the content type cannot be read, the message is treated as unsigned, so signing
            // goes on.
            return false;
        }
        return false;
    }

    @Override
    public byte[] getBaseSignature() {
        return this.baseSignature;
    }

    /**
     * Runs the smart-card path on a local .eml file, with an HTTP proxy set for network calls made
     * during signing, and writes the signed mail to another file.
     */
    public static void main(String[] args) throws Exception {
        System.getProperties().put("http.proxyHost", "proxy.example");
        System.getProperties().put("http.proxyPort", "3128");
        String filename = "C:/Data/12612871770806607-d7b12c89-2bca-46f7-bb45-39279d742cd4-650636939_4693673_1515066332201.eml";

        ISignable toBeSignedDataMail = new SignableFile(new File(filename));

        NorverixCoreMimeSigner norverixMimeSigner = new NorverixCoreMimeSigner(
                SignatureModule.getInstance().getKepSignatureConfig(),
                SignatureModule.getInstance().getKepNorverixApiConfig(),
                SignatureModule.getInstance().getTimestampConfig(),
                SignatureModule.getInstance().getKepPdfSignatureConfig());

        // The ESAv2 type is passed to the superclass, which builds the signature.
        byte[] signedMail = norverixMimeSigner.sign(ESignatureType.TYPE_ESAv2, toBeSignedDataMail, false);
        FileUtils.writeFile("C:/Data/MID.eml", signedMail);
    }
}
