/*
 * Verifies a signed S/MIME message, given either as a file path or as a MimeMessage. verify loads
 * the message from the file if needed, then uses SMIMESignedMessage to extract the CMS signature
 * bytes and, for a detached signature, the signed content. It stores both through the inherited
 * setters and then delegates to CadesSignatureVerifier.verify. A message that cannot be read as
 * signed S/MIME produces a result carrying a fixed Turkish error text and the exception as the log
 * message, rather than an exception.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import tr.gov.quabeto.kep.signature.norverix.mime.SMIMESignedMessage;
import tr.gov.quabeto.kep.signature.utility.ExceptionUtils;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class MimeSignatureVerifier extends CadesSignatureVerifier {
    private String file;
    private MimeMessage mimeMessage;

    /**
     * Only the path is stored; the message is parsed lazily in verify.
     */
    public MimeSignatureVerifier(String file) throws IOException, ESYAException {
        this.file = file;
    }

    public MimeSignatureVerifier(MimeMessage mimeMessage) throws IOException, ESYAException {
        this.mimeMessage = mimeMessage;
    }

    @Override
    public SignatureVerificationResult verify() throws KepVerificationException {
        try {
            // The parsed message is kept in the field, so later calls reuse it and do not read the
            // file again.
            if (mimeMessage == null) {
                // A session with empty properties is created only so that MimeMessage can parse
                // the stream.
                final Session session = Session.getInstance(new Properties());
                try (FileInputStream in = new FileInputStream(file)) {
                    mimeMessage = new MimeMessage(session, in);
                }
            }

            try {
                final SMIMESignedMessage smimeSigned = SMIMESignedMessage.getSignedMessage(mimeMessage);

                // This NotSignedDataException is caught by the inner catch below, so an unsigned
                // message yields the S/MIME-invalid result, not a KepVerificationException.
                if (smimeSigned == null) {
                    throw new NotSignedDataException("Not a signed S/MIME message");
                }

                setSignature(smimeSigned.getSignatureData());

                // Parsing the signature decides whether content is detached; for an attached
                // signature the external content is set to null, which also clears content left
                // from an earlier verify.
                BaseSignedData bsd = new BaseSignedData(getSignature());
                if (bsd.isExternalContent()) {
                    setExternalContent(new SignableByteArray(smimeSigned.getContentData()));
                } else {
                    setExternalContent(null);
                }
            } catch (Exception e) {
                SignatureVerificationResult result = new SignatureVerificationResult();
                result.setMessage("S/MIME formatı geçersiz veya bozuk");
                result.setLogMessage(ExceptionUtils.toStringException(e));
                return result;
            }

            // This check is outside the inner try, so empty signature data reaches the caller as a
            // KepVerificationException.
            if (getSignature() == null || getSignature().length == 0) {
                throw new NotSignedDataException("Not Signed MIME Package.");
            }

            return super.verify();
        } catch (IOException e) {
            throw new KepVerificationException(e);
        } catch (MessagingException e) {
            throw new KepVerificationException(e);
        } catch (NotSignedDataException e) {
            throw new KepVerificationException(e);
        } catch (Exception e) {
            throw new KepVerificationException(e);
        }
    }

    public MimeMessage getMimeMessage() {
        return mimeMessage;
    }

    public void setMimeMessage(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    public String getFile() {
        return file;
    }

    /**
     * Verifies 1.eml and 2.eml under the base folder, printing the verified flag and messages for
     * each, or the error text when verify throws.
     */
    public static void main(String[] args) throws Exception {
        String basePath = "D:/icerik3/";
        for (int i = 1; i <= 2; i++) {
            String filePath = basePath + i + ".eml";
            try {
                final MimeSignatureVerifier verifier = new MimeSignatureVerifier(filePath);
                final SignatureVerificationResult result = verifier.verify();
                System.out.println(filePath + "\tVALID: " + result.isVerified() + "\tMESSAGE: " + result.getMessage());
                System.out.println("------------------------------------------------");
                System.out.println(result.getMessage() + " " + result.getLogMessage());
            } catch (Exception e) {
                System.out.println("FILE: " + filePath + "\tERROR:" + e.getMessage());
                System.out.println("------------------------------------------------");
            }
        }
    }

}
