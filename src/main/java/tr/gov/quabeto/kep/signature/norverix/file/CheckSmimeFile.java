/*
 * Command-line check that an S/MIME signed mail file was signed by the holder of a given identity
 * number and that the signer certificate is currently valid. The message is parsed from the file
 * and split by SMIMESignedMessage into content and signature bytes. These are rebuilt as CMS
 * signed data, and the first signer's certificate is taken from the embedded certificate store.
 * After the signature verifies, the subject's serial number attribute is compared with the
 * argument, and the validity dates with TimeUtils' current time. The result is reported only
 * through the process exit code.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collection;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.util.Store;

import tr.gov.quabeto.kep.signature.norverix.mime.SMIMESignedMessage;
import tr.gov.quabeto.kep.signature.utility.TimeUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public class CheckSmimeFile {


    /**
     * Exit codes: 0 means the certificate matches and is currently valid, 1 means the serial
     * number differs, 2 not yet valid, 3 expired, -1 too few arguments. -2 to -8 each map to one
     * caught exception type; -4 also when the signature does not verify with that certificate.
     * Calls to System.exit do not throw, so the handlers below never catch them.
     */
    public static void main(String[] args){

        try {
            if (args.length < 2) {
                System.out.println("Usage: java -jar CheckSmimeFile.jar FILE_PATH TC_KIMLIK_NO");
                System.exit(-1);
            }
            String filename = args[0];
            String tcNo = args[1];

            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new FileInputStream(new File(filename)));
            SMIMESignedMessage signedMessage = SMIMESignedMessage.getSignedMessage(message);

            CMSSignedData cmsSignedData = new CMSSignedData(new CMSProcessableByteArray(signedMessage.getContentData()), signedMessage.getSignatureData());
            SignerInformationStore signerInfoStore = cmsSignedData.getSignerInfos();
            // Only the first signer is checked; an empty signer set throws NoSuchElementException,
            // which the last handler maps to -8.
            SignerInformation signerInfo = signerInfoStore.getSigners().iterator().next();

            Store certificateStore = cmsSignedData.getCertificates();
            Collection<?> certificateCollection = certificateStore.getMatches(signerInfo.getSID());

            // Only the first certificate matching the signer ID is used. If none matches, the same
            // NoSuchElementException path gives -8.
            X509CertificateHolder certificateHolder = (X509CertificateHolder) certificateCollection.iterator().next();
            InputStream certificateStream = new ByteArrayInputStream(certificateHolder.getEncoded());
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // The holder is converted to a JCA certificate so its public key can be passed to the
            // verifier builder.
            X509Certificate signerCertificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
            // The signature must verify with the certificate's key over the signed content (its dates
            // are checked below); a changed content throws CMSException.
            if (!signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signerCertificate.getPublicKey()))) {
                System.exit(-4);
            }

            Calendar now = TimeUtils.getCurrentTime();
            ECertificate certificate = new ECertificate(signerCertificate.getEncoded());
            // The identity check comes before the date checks, so a certificate for another person
            // that has also expired exits with 1, not 3. Case is ignored in the comparison.
            if (!certificate.getSubject().getSerialNumberAttribute().equalsIgnoreCase(tcNo)){
                System.exit(1);
            }

            // Both date checks use strict comparisons, so a current time exactly equal to
            // notBefore or notAfter, in milliseconds, still counts as valid.
            if (now.getTimeInMillis() < certificate.getNotBefore().getTimeInMillis()){
                System.exit(2);
            }

            if (now.getTimeInMillis() > certificate.getNotAfter().getTimeInMillis()){
                System.exit(3);
            }
            System.exit(0);
        } catch (IOException e) {
            System.exit(-2);
        } catch (SMIMEException e) {
            System.exit(-3);
        } catch (CMSException e) {
            System.exit(-4);
        } catch (MessagingException e) {
            System.exit(-5);
        } catch (CertificateException e) {
            System.exit(-6);
        } catch (ESYAException e) {
            System.exit(-7);
        } catch (Exception e) {
            System.exit(-8);
        }
    }
}
