/*
 * Verifies an XAdES signature read from a stream. verify builds an XML context, installs the
 * certificate validation policy from getPolicy in it, parses the signature from the stream and
 * maps the library's result to a new SignatureVerificationResult. The stream is either opened by
 * the String constructor or supplied by the caller, and verify's finally block closes it whatever
 * the outcome. verify also records the signing certificate, which getSignerCertificate returns.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.signature.Signature;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;
import tr.gov.norverix.uekae.esya.api.xmlsignature.ValidationResult;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignature;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.StreamingDocument;

/**
 * XADES formatında kepsuz imzalı doğrulaması yapar.
 */
public class XadesSignatureVerifier extends SignatureVerifier {

    /**
     * Consumed by the first verify call, which closes it in every case.
     */
    private InputStream xmlFile;
    private List<Signature> signatureList;

    public XadesSignatureVerifier(String xmlFile) throws IOException, ESYAException {
        super();
        // The file is opened here, not in verify, so a missing file throws FileNotFoundException
        // from the constructor rather than being wrapped in a KepVerificationException.
        this.xmlFile = new FileInputStream(new File(xmlFile));
    }

    /**
     * verify reads from this stream and closes it, so each instance verifies one document.
     */
    public XadesSignatureVerifier(InputStream xmlFile) throws IOException, ESYAException {
        super();
        this.xmlFile = xmlFile;
    }

    @Override
    public SignatureVerificationResult verify() throws KepVerificationException {
        try {
            // The policy must be registered on this context's validation config before parse,
            // because parse and verify both work from the same context.
            Context context = getXmlContext(null);
            ValidationPolicy policy = getPolicy();
            CertValidationPolicies policies = new CertValidationPolicies();
            policies.register(null, policy);
            context.getConfig().getValidationConfig().setCertValidationPolicies(policies);

            // The document is read from the stream as text/xml in UTF-8.
            XMLSignature signature = XMLSignature.parse(
                    new StreamingDocument(xmlFile, "", "text/xml", "UTF-8"), context);
            ValidationResult result = signature.verify();
            // The certificate is recorded whether or not the signature proved valid.
            signerCertificate = signature.getSigningCertificate();

            SignatureVerificationResult signatureVerificationResult;
            // Only VALID counts as success; any other result type gives an invalid result. Each
            // branch builds a new instance, so the shared constants are not changed.
            if (result.getResultType() == ValidationResultType.VALID) {
                signatureVerificationResult = new SignatureVerificationResult(true, SignatureVerificationResult.VALID.getMessage());
            } else {
                signatureVerificationResult = new SignatureVerificationResult(false, SignatureVerificationResult.INVALID.getMessage());
            }
            // Both branches get the library's result text as the log message. Unlike the PAdES
            // verifier, no certificate algorithm details are added.
            signatureVerificationResult.setLogMessage(result.toString());
            return signatureVerificationResult;
        } catch (XMLSignatureException e) {
            throw new KepVerificationException(e);
        } catch (ESYAException e) {
            throw new KepVerificationException(e);
        } catch (FileNotFoundException e) {
            throw new KepVerificationException(e);
        } catch (Exception e) {
            throw new KepVerificationException(e);
        } finally {
            // closeQuietly discards any IOException from closing, so a close failure cannot
            // replace the returned result or the exception already thrown.
            IOUtils.closeQuietly(xmlFile);
        }
    }

    @Override
    public List<Signature> getSignatures() {
        return null;
    }

    /**
     * Verifies a fixed sample file and prints the result message; an exception ends the run.
     */
    public static void main(String[] args) throws Exception {

        String basePath = "D:/icerik/";
        List<Path> fileList = Arrays.asList(Paths.get(basePath, "1.xml"));
        for (Path path : fileList) {
            ISignatureVerifier signatureVerifier = new XadesSignatureVerifier(path.toString());
            System.out.println("Verify:" + signatureVerifier.verify().getMessage());
        }
    }
}
