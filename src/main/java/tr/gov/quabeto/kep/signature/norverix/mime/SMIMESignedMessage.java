/*
 * Splits a signed S/MIME message into its CMS signature bytes and the bytes that signature covers,
 * so the two can be verified together. getSignedMessage picks the path by content type: for
 * multipart/signed it re-parses the message from its serialized form, takes the signature from
 * part 1 and cuts part 0 out of the raw body with firstPart; for pkcs7-mime it takes the
 * encapsulated content from the CMS itself. Both arrays are fixed at construction.
 */
package tr.gov.quabeto.kep.signature.norverix.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.mail.smime.SMIMEException;

/**
 * The signature and the signed content of an S/MIME message: a multipart/signed (part 0 the content
 * exactly as it stands between the boundaries, part 1 the detached CMS) or an application/pkcs7-mime
 * signed-data (the CMS holding the content).
 */
public class SMIMESignedMessage {

    private final byte[] signatureData;
    private final byte[] contentData;

    private SMIMESignedMessage(byte[] signatureData, byte[] contentData) {
        this.signatureData = signatureData;
        this.contentData = contentData;
    }

    /**
     * Returns null when the message is neither multipart/signed nor a signed pkcs7-mime; a signed
     * type whose parts cannot be read throws SMIMEException.
     */
    public static SMIMESignedMessage getSignedMessage(MimeMessage message) throws MessagingException, IOException, SMIMEException {
        if (message.isMimeType("multipart/signed")) {
            // Read back from its own bytes, so a message built in memory gives the bytes it is sent as.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            // Parsing the serialized copy makes getRawInputStream return the body exactly as
            // transmitted, which is what was signed.
            MimeMessage copy = new MimeMessage((Session) null, new ByteArrayInputStream(out.toByteArray()));
            MimeMultipart multipart = (MimeMultipart) copy.getContent();
            // Exactly two parts are required and the second must be a signature type; anything
            // else is rejected rather than guessed.
            if (multipart.getCount() != 2 || !(multipart.getBodyPart(1).isMimeType("application/pkcs7-signature")
                    || multipart.getBodyPart(1).isMimeType("application/x-pkcs7-signature"))) {
                throw new SMIMEException("multipart/signed must hold the content and a pkcs7-signature part");
            }
            // The boundary is read from the header because firstPart works on the raw bytes, not
            // on the parsed parts.
            String boundary = new ContentType(copy.getContentType()).getParameter("boundary");
            byte[] content = firstPart(IOUtils.toByteArray(copy.getRawInputStream()), boundary);
            // The signature is part 1 with its transfer encoding removed, while the content stays
            // raw so its bytes match what was signed.
            return new SMIMESignedMessage(read(multipart.getBodyPart(1)), content);
        }
        if (message.isMimeType("application/pkcs7-mime") || message.isMimeType("application/x-pkcs7-mime")) {
            String smimeType = new ContentType(message.getContentType()).getParameter("smime-type");
            // A missing smime-type is accepted; any other named type means the message is not
            // signed data, so null.
            if (smimeType != null && !"signed-data".equalsIgnoreCase(smimeType)) {
                return null;
            }
            // For this type the body itself is the CMS structure.
            byte[] signature = read(message);
            try {
                // A CMS without encapsulated content, or one whose content is not a byte array,
                // fails here and ends in the RuntimeException branch.
                Object content = new CMSSignedData(signature).getSignedContent().getContent();
                return new SMIMESignedMessage(signature, (byte[]) content);
            } catch (CMSException | RuntimeException e) {
                throw new SMIMEException("pkcs7-mime is not a CMS signed-data: " + e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * Returns the part's decoded bytes, with the transfer encoding removed, and closes the stream.
     */
    private static byte[] read(Part part) throws MessagingException, IOException {
        try (InputStream in = part.getInputStream()) {
            return IOUtils.toByteArray(in);
        }
    }

    /**
     * The bytes after the first delimiter line up to the line break before the next one, with bare
     * line feeds made CRLF (the canonical form that was signed).
     */
    private static byte[] firstPart(byte[] body, String boundary) throws SMIMEException {
        // ISO-8859-1 maps each byte to one char and back, so the substring keeps the original
        // bytes; the leading "\n" lets a delimiter at the very start of the body match too.
        String text = "\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\n--" + boundary;
        int first = text.indexOf(delimiter);
        // The closing delimiter is searched after the first one; if either is missing there is no
        // complete first part.
        int next = first < 0 ? -1 : text.indexOf(delimiter, first + 1);
        if (next < 0) {
            throw new SMIMEException("multipart/signed boundary not found");
        }
        // The part begins after the line break that ends the first delimiter line.
        int start = text.indexOf('\n', first + 1) + 1;
        // The line break before the next delimiter belongs to the delimiter, so a '\r' before the
        // matched '\n' is dropped too.
        int end = text.charAt(next - 1) == '\r' ? next - 1 : next;
        // Example: body "--B\r\nH: v\r\n\r\nx\r\n--B--" gives "H: v\r\n\r\nx"; for "--B\r\n--B--"
        // end is 4 and start is 6, and Math.max yields an empty part.
        String part = text.substring(start, Math.max(start, end));
        // Only a '\n' not already preceded by '\r' is widened, so existing CRLFs stay as they are.
        return part.replaceAll("(?<!\r)\n", "\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The CMS signature (DER or BER as carried). */
    public byte[] getSignatureData() {
        return signatureData;
    }

    /** The signed content: part 0 with its headers, or the content the pkcs7-mime CMS holds. */
    public byte[] getContentData() {
        return contentData;
    }
}
