/*
 * Verifies a CMS signature held as bytes, with an optional detached content, and turns the ESYA
 * result into a SignatureVerificationResult. verify builds a parameter table from the policy and
 * the verification config, runs SignedDataValidation and passes the first signer's result to
 * getVerificationMessage. A result is verified only when the whole signed data is ALL_VALID.
 * Otherwise the message holds either the certificate failures or the non-valid checker results.
 * The no-argument constructor leaves both fields null, so subclasses such as MimeSignatureVerifier
 * must fill them through the setters before calling verify.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CheckResult;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignatureValidationResult;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignedDataValidation;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignedDataValidationResult;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.SignedData_Status;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.check.CheckerResult;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;

public class CadesSignatureVerifier extends SignatureVerifier {
    /**
     * Encoded CMS signature; it must be set before verify, since it is handed straight to
     * SignedDataValidation.
     */
    private byte[] signature;
    /**
     * Detached signed content; P_EXTERNAL_CONTENT is added only when this is non-null, so null
     * means the signature is checked without outside content.
     */
    private ISignable externalContent;
    /**
     * Joins the certificate error messages in the invalid-certificate branch.
     */
    private static final String SEPERATOR = " ";

    public CadesSignatureVerifier(byte[] signature, ISignable externalContent) throws IOException, ESYAException {
        this.signature = signature;
        this.externalContent = externalContent;

    }

    public CadesSignatureVerifier(byte[] signature) throws IOException, ESYAException {
        this(signature, null);
    }

    /**
     * Leaves signature and external content null so that a subclass can set them later through
     * setSignature and setExternalContent.
     */
    public CadesSignatureVerifier() throws IOException, ESYAException {

    }

    @Override
    public SignatureVerificationResult verify() throws KepVerificationException {
        try {
            Hashtable<String, Object> params = new Hashtable<String, Object>();
            // The certificate validation policy comes from getPolicy, and the strict-reference and
            // ignore-grace flags below come from the verification config.
            params.put(EParameters.P_CERT_VALIDATION_POLICY, getPolicy());
             if (externalContent != null) {
                 params.put(EParameters.P_EXTERNAL_CONTENT, externalContent);
             }

            params.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, getKepVerificationConfig().forceStrictReferenceUse());
            params.put(EParameters.P_IGNORE_GRACE, getKepVerificationConfig().ignoreGrace());

            SignedDataValidation sdv = new SignedDataValidation();
            SignedDataValidationResult sdvr = sdv.verify(signature, params);
            SignedData_Status signedDataStatus = sdvr.getSDStatus();
            // Only the first signer's result is examined in detail, while signedDataStatus
            // reflects the whole structure; an empty result list makes get(0) throw, which is
            // wrapped below.
            SignatureValidationResult signatureValidationResult = sdvr.getSDValidationResults().get(0);

            return getVerificationMessage(signatureValidationResult, signedDataStatus, sdvr);

        } catch (NotSignedDataException e) {
            throw new KepVerificationException(e);
        } catch (CMSSignatureException e) {
            throw new KepVerificationException(e);
        } catch (ESYAException e) {
            throw new KepVerificationException(e);
        } catch (FileNotFoundException e) {
            throw new KepVerificationException(e);
        } catch (Exception e) {
            throw new KepVerificationException(e);
        }
    }

    /**
     * Stores the signer certificate in the inherited signerCertificate field, so
     * getSignerCertificate reflects the last verification. sertifikaBilgi has the form "(signature
     * algorithm/key algorithm)", for example "(SHA256withRSA/RSA)", and is appended only to the
     * message in the checker branch.
     */
    public SignatureVerificationResult getVerificationMessage(SignatureValidationResult signatureValidationResult, SignedData_Status signedDataStatus, SignedDataValidationResult sdvr) throws ESYAException, CMSSignatureException {
        SignatureVerificationResult verificationResult = new SignatureVerificationResult();
        signerCertificate = signatureValidationResult.getSignerCertificate();
        String imzabilgi = "";
        ECertificate eCertificate = new ECertificate(signerCertificate.getEncoded());
        String sertifikaBilgi = "(" + eCertificate.asX509Certificate().getSigAlgName() + "/" + eCertificate.asX509Certificate().getPublicKey().getAlgorithm() + ")" + imzabilgi;
        // Fully valid signed data returns at once with verified true; this branch neither sets the
        // certificate verification result nor attaches the certificate.
        if (signedDataStatus == SignedData_Status.ALL_VALID) {
            verificationResult = new SignatureVerificationResult(true, SignatureVerificationResult.VALID.getMessage());
            verificationResult.setMessage(verificationResult.getMessage());

            verificationResult.setLogMessage(sdvr.toString() + eCertificate.asX509Certificate().getSigAlgName() + ":" + eCertificate.asX509Certificate().getPublicKey().getAlgorithm());
            return verificationResult;
        }

        verificationResult.setLogMessage(sdvr.toString() + eCertificate.asX509Certificate().getSigAlgName() + ":" + eCertificate.asX509Certificate().getPublicKey().getAlgorithm() + imzabilgi);
        // Sertifika geçersizse...
        CertificateStatusInfo certificateStatusInfo = signatureValidationResult.getCertificateStatusInfo();
        // Certificate problems take priority: when status info exists and is not VALID, the
        // detailed message (if non-empty) and the text of each failed check are joined with
        // spaces, and the method returns without looking at the checker results. Null status info
        // falls through to the checker path.
        if (certificateStatusInfo != null && !certificateStatusInfo.getCertificateStatus().equals(CertificateStatus.VALID)) {
            List<String> errorMessages = new ArrayList<String>();
            String detailMessage = certificateStatusInfo.getDetailedMessage();
            if (!StringUtils.isEmpty(detailMessage)) {
                errorMessages.add(detailMessage);
            }
            for (CheckResult checkResult : certificateStatusInfo.getDetails()) {
                if (!checkResult.isSuccessful()) {
                    errorMessages.add(checkResult.getResultText());
                }
            }
            verificationResult.setCertVerificationResult(CertificateVerificationResult.INVALID);
            verificationResult.setVerified(Boolean.FALSE);
            verificationResult.setMessage(StringUtils.join(errorMessages, SEPERATOR));

            return verificationResult;

        }

        // The certificate is treated as valid here, but verified stays false because the signed
        // data was not ALL_VALID.
        verificationResult.setCertVerificationResult(CertificateVerificationResult.VALID);
        verificationResult.setVerified(Boolean.FALSE);
        List<String> errorMessages = new ArrayList<String>();

        // Eğer imzayı reddediyorsa...
        for (CheckerResult checkerResult : signatureValidationResult.getCheckerResults()) {
            getCheckerMessage(checkerResult, errorMessages);
        }
        verificationResult.setCertificate(eCertificate);

        // The joined checker text is normalised. For example, "Line1\r\n\tLine2   x" becomes
        // "Line1, \tLine2   x", then "Line1, Line2   x", then "Line1, Line2 x", before " :
        // (alg/keyalg)" is appended.
        String mesaj = StringUtils.join(errorMessages, " ");
        mesaj = mesaj.replaceAll("\\r?\\n", ", ");
        mesaj = mesaj.replaceAll("\\t", "").trim();
        mesaj = mesaj.replaceAll("\\s{2,}", " ").trim();
        mesaj = mesaj + " : " + sertifikaBilgi;
        verificationResult.setMessage(mesaj);

        return verificationResult;
    }

    public void getCheckerMessage(CheckerResult checkerResult, List<String> errorMessages) {
        if (checkerResult.getResultType() != ValidationResultType.VALID) {
            String[] lines = checkerResult.toString().split("\n");
            String firstTwoLines = StringUtils.join(Arrays.copyOfRange(lines, 0, Math.min(2, lines.length)), "\n");
            errorMessages.add(firstTwoLines);
        }
    }

    @Override
    public List<Signature> getSignatures() {
        // Always returns null here, so callers of the interface must handle a null list.
        return null;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature() {
        return signature;
    }

    public ISignable getExternalContent() {
        return externalContent;
    }

    public void setExternalContent(ISignable externalContent) {
        this.externalContent = externalContent;
    }

    /**
     * Verifies the one listed .p7s file as an attached signature and prints the verified flag and
     * the message.
     */
    public static void main(String[] args) throws Exception {
        String basePath = "D:/opt/imzaci/";
        List<Path> fileList = Arrays.asList(Paths.get(basePath, "a.p7s"));

        for (Path path : fileList) {
            byte[] signature = Files.readAllBytes(path);
            final ISignatureVerifier signatureVerifier = new CadesSignatureVerifier(signature);

            final SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();
            System.out.println(signatureVerificationResult.isVerified());
            System.out.println(signatureVerificationResult.getMessage());

        }
    }
}
