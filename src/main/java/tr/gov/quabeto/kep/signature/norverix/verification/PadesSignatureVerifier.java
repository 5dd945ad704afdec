/*
 * Verifies a PAdES-signed PDF. verify reads the whole file into memory, asks the signature library
 * to check every signature in the container, and maps the container result to a new
 * SignatureVerificationResult. The constructor only stores the path, so a missing or unreadable
 * file shows up in verify as a KepVerificationException. verify also stores the signature list and
 * the first signer's certificate, which getSignatures and getSignerCertificate return afterwards;
 * before verify both are null.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResult;
import tr.gov.norverix.uekae.esya.api.signature.ContainerValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFormat;

/**
 * PAdES formatında kepsuz imzalı doğrulaması yapar.
 */
public class PadesSignatureVerifier extends SignatureVerifier {

    /**
     * Path as given to the constructor; it is not checked until verify reads it.
     */
    private String pdfFile;
    /**
     * Filled by verify from the container; it stays null until verify has got past verifyAll.
     */
    private List<Signature> signatureList;

    public PadesSignatureVerifier(String pdfFile) throws IOException, ESYAException {
        super();
        this.pdfFile = pdfFile;
    }

    @Override
    public SignatureVerificationResult verify() throws KepVerificationException {
        try {
            // İmzalı dosya okunup kapatılır
            SignatureContainer pc = SignatureFactory.readContainer(SignatureFormat.PAdES, new ByteArrayInputStream(Files.readAllBytes(Paths.get(pdfFile))), getSignatureContext(null));

            // The library checks all signatures in the container at once; only the overall result
            // type decides validity below.
            ContainerValidationResult cvr = pc.verifyAll();
            signatureList = pc.getSignatures();
            // Only the first signature's certificate is kept. If the container holds no
            // signatures, get(0) throws and the generic catch wraps that in a
            // KepVerificationException.
            signerCertificate = pc.getSignatures().get(0).getSignerCertificate();

            // Any result type other than ALL_VALID takes the invalid branch.
            if (cvr.getResultType() == ContainerValidationResultType.ALL_VALID) {
                // A new instance is built, taking only the message text from the shared VALID
                // constant, so setLogMessage does not change the constant.
                SignatureVerificationResult signatureVerificationResult = new SignatureVerificationResult(true, SignatureVerificationResult.VALID.getMessage());
                // Adds the certificate's signature algorithm and key algorithm to the log, giving
                // text such as "(SHA256withRSA:RSA)".
                String sertifikaBilgi = "(" + signerCertificate.asX509Certificate().getSigAlgName() + ":" + signerCertificate.asX509Certificate().getPublicKey().getAlgorithm() + ")";
                signatureVerificationResult.setLogMessage(cvr.toString() + sertifikaBilgi);
                return signatureVerificationResult;
            } else {
                SignatureVerificationResult signatureVerificationResult = new SignatureVerificationResult(false, SignatureVerificationResult.INVALID.getMessage());
                signatureVerificationResult.setLogMessage(cvr.toString());
                return signatureVerificationResult;
            }
        } catch (FileNotFoundException e) {
            throw new KepVerificationException(e);
        } catch (SignatureException e) {
            throw new KepVerificationException(e);
        } catch (Exception e) {
            throw new KepVerificationException(e);
        }
    }

    @Override
    public List<Signature> getSignatures() {
        return signatureList;
    }

    /**
     * Verifies fixed sample files one after another and prints each message; the first exception
     * ends the loop.
     */
    public static void main(String[] args) throws Exception {

        String basePath = "C:/Data/EC384\u0130mzal\u0131Dosyalar/pades/";
        List<Path> fileList = Arrays.asList(Paths.get(basePath, "BES_EC384.pdf"),
                Paths.get(basePath, "ESA_EC384.pdf"),
                Paths.get(basePath, "ESXL_EC384.pdf"));
        for (Path path : fileList) {
            ISignatureVerifier signatureVerifier = new PadesSignatureVerifier(path.toString());
            System.out.println("Verify:" + signatureVerifier.verify().getMessage());
        }
    }
}
