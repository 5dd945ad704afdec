/*
 * Command-line check that reads a signature file, builds the verifier for the given format and
 * prints whether verification succeeded. For CAdES, a detached signature can be checked against
 * separate content, while the other formats are verified from the signature file's path alone.
 * Checked errors are printed, and main then returns normally.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.ISignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.KepVerificationException;
import tr.gov.quabeto.kep.signature.norverix.verification.MimeSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.PadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;
import tr.gov.quabeto.kep.signature.norverix.verification.XadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public final class KepSignatureVerifier {

    private KepSignatureVerifier() {

    }

    public static void main(String[] args) {

        // The fourth argument is optional, so three arguments are enough to run.
        if (args.length < 3) {
            System.out.println("java -jar PTTKEP-Signature-Verify.jar FILE_PATH SIGNATURE_TYPE DEATTACH EXTERNAL_CONTENT");
            System.out.println("SIGNATURE_TYPE: SMIME, CADES, XADES, PADES");
            System.out.println("DEATTACH: TRUE, FALSE");
            return;
        }

        try {

            new AbstractNorverixConfig(SignatureModule.getInstance().getKepNorverixApiConfig());

            String filepath = args[0];
            String fileType = args[1];
            // parseBoolean gives true only for true in any letter case; any other text means an
            // attached signature.
            boolean deattach = Boolean.parseBoolean(args[2]);

            // An unknown format name falls back to SMIME, so such a file is verified as S/MIME.
            SignatureFileType signatureFileType = SignatureFileType.findEnumValue(fileType);

            File externalFile = null;

            if (signatureFileType == SignatureFileType.CADES) {
                // The default content path drops the .p7s extension, so msg.txt.p7s points to
                // msg.txt. replace removes every occurrence of .p7s in the path, not just the last
                // one.
                String externalContent = filepath.replace("." + signatureFileType.getExtension(), "");
                // Exactly four arguments replace that default with the given content path.
                if (args.length == 4) {
                    externalContent = args[3];
                }
                externalFile = new File(externalContent);
            }

            File signatureFile = new File(filepath);
            // The whole signature file is read into memory, but only the CAdES verifier takes
            // these bytes.
            byte[] signature = FileUtils.readFileToByteArray(signatureFile);

            ISignatureVerifier signatureVerifier = null;

            if (SignatureFileType.CADES.equals(signatureFileType)) {

                // The external content is used only when a detached signature is requested;
                // otherwise the signature must carry its own content.
                if (deattach) {
                    signatureVerifier = new CadesSignatureVerifier(signature, new SignableFile(externalFile));
                } else {
                    signatureVerifier = new CadesSignatureVerifier(signature);
                }

            } else if (SignatureFileType.XADES.equals(signatureFileType)) {
                // The XAdES, PAdES and S/MIME verifiers are given the absolute path rather than
                // the bytes read above.
                signatureVerifier = new XadesSignatureVerifier(signatureFile.getAbsolutePath());
            } else if (SignatureFileType.PADES.equals(signatureFileType)) {
                signatureVerifier = new PadesSignatureVerifier(signatureFile.getAbsolutePath());
            } else if (SignatureFileType.SMIME.equals(signatureFileType)) {
                signatureVerifier = new MimeSignatureVerifier(signatureFile.getAbsolutePath());
            }

            if (signatureVerifier == null) {
                throw new KepVerificationException("Beklenmeyen SIGNATURE_TYPE: " + signatureFileType);
            }

            SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();

            // Only the overall verified flag of the result is printed.
            System.out.println("Imza Doğrulama Sonucu: " + signatureVerificationResult.isVerified());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ESYAException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KepVerificationException e) {
            e.printStackTrace();
        }
    }

}
