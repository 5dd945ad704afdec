/*
 * Command-line verifier for a signature file of type CADES, XADES, PADES or SMIME. It takes the
 * file path, type name, identity number, a Base64 hash and Base64 content. CADES files get extra
 * checks here with BouncyCastle: the hash argument must match the content and signer digests, and
 * the first signer's signature must verify with its certificate. Other types go straight to their
 * ISignatureVerifier. Each type then runs the chosen verifier, and PADES also requires a signature
 * whose certificate serial number attribute equals the identity number. Exit code 1 means
 * verified; mismatches and caught exceptions exit with 0.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

import tr.gov.quabeto.kep.signature.norverix.verification.CadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.ISignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.KepVerificationException;
import tr.gov.quabeto.kep.signature.norverix.verification.MimeSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.PadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;
import tr.gov.quabeto.kep.signature.norverix.verification.XadesSignatureVerifier;
import tr.gov.quabeto.kep.signature.utility.Base64Utils;
import tr.gov.quabeto.kep.signature.utility.DigestUtils;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import org.apache.commons.lang3.StringUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.signature.Signature;

public final class ESignVerifier {

    private static final Logger LOGGER = Logger.getLogger(ESignVerifier.class.getName());

    private ESignVerifier() {

    }

    public static void main(String[] args) {
        // With fewer than five arguments, the usage text is only logged and main returns without
        // calling System.exit. Arguments after the fifth are ignored.
        if (args.length < 5) {
            LOGGER.error("java -jar PTTKEP-Signature-Verify.jar FILE_PATH SIGNATURE_TYPE TC_NO HASH CONTENT");
            LOGGER.error("SIGNATURE_TYPE: SMIME, CADES, XADES, PADES");
            return;
        }

        try {
            String filepath = args[0];
            String fileType = args[1];
            String tcNo = args[2];
            String hash = args[3];
            String content = args[4];

            SignatureFileType signatureFileType = SignatureFileType.findEnumValue(fileType);
            File signatureFile = new File(filepath);
            // The whole file is read into memory, but only the CADES branch uses these bytes. The
            // other types reopen the file by its absolute path.
            byte[] signature = FileUtils.readFileToByteArray(signatureFile);
            ISignatureVerifier signatureVerifier = null;
            if (SignatureFileType.CADES.equals(signatureFileType)) {
                BaseSignedData signedData = new BaseSignedData(signature);
                // A null encapsulated content marks a detached signature, whose data must come
                // from the content argument instead.
                byte[] contentData = signedData.getSignedData().getEncapsulatedContentInfo().getContent();

                CMSSignedData cmsSignedData;
                if (contentData == null) {
                    // Detached signature: content is given as a Base64 parameter
                    cmsSignedData = new CMSSignedData(new CMSProcessableByteArray(Base64Utils.fromBase64(content)), signature);
                    // The same decoded content goes to both the CMS object and the CADES verifier,
                    // so both checks see the same bytes.
                    signatureVerifier = new CadesSignatureVerifier(signature, new SignableByteArray(Base64Utils.fromBase64(content)));
                } else {
                    // The SHA-256 digest is 32 bytes, so the expected hash argument is its
                    // 44-character Base64 form, including one padding character. The comparison
                    // ignores case.
                    byte[] contentHash = DigestUtils.getSha256Digest().digest(contentData);
                    String hashBase64 = Base64Utils.toBase64(contentHash);

                    if (!hash.equalsIgnoreCase(hashBase64)) {
                        LOGGER.info("Parametreden verilen hash degeri ile imza icerisindeki hash degeri ayni degil!");
                        LOGGER.info("Imza icindeki Hash Degeri: " + hashBase64 + "\nParametrede verilen Hash Degeri: " + hash);
                        // A mismatch exits with 0 before any signature check runs.
                        System.exit(0);
                    } else {
                        LOGGER.info("Parametreden verilen hash degeri ile imza icerisindeki hash degeri kontrolu basarili.");
                    }
                    cmsSignedData = new CMSSignedData(signature);
                    signatureVerifier = new CadesSignatureVerifier(signature);
                }

                // Only the first signer and its first matching certificate are checked. An empty
                // set throws NoSuchElementException, which the last handler below turns into exit 0.
                SignerInformationStore signerInfoStore = cmsSignedData.getSignerInfos();
                SignerInformation signerInfo = signerInfoStore.getSigners().iterator().next();

                Store certificateStore = cmsSignedData.getCertificates();
                Collection<?> certificateCollection = certificateStore.getMatches(signerInfo.getSID());

                X509CertificateHolder certificateHolder = (X509CertificateHolder) certificateCollection.iterator().next();
                InputStream certificateStream = new ByteArrayInputStream(certificateHolder.getEncoded());
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

                X509Certificate signerCertificate = (X509Certificate) certificateFactory.generateCertificate(certificateStream);
                // The verifier below names the "BC" provider, which must be registered in Security
                // before the builder looks it up.
                Security.addProvider(new BouncyCastleProvider());
                SignerInformationVerifier verifier = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(signerCertificate);
                try {
                    // A CMSException from verify, for instance when the content no longer matches
                    // the signed digest, is logged and exits 0 here, not in the outer handler.
                    signerInfo.verify(verifier);
                } catch (CMSException e) {
                    LOGGER.error("CMS imza doğrulanamadı.", e);
                    System.exit(0);
                }

                // getContentDigest is filled in by the verify call above, so this must stay after
                // it. It uses the signer's own digest algorithm, so for attached content both hash
                // checks can only pass when the signer used SHA-256. For detached content, this is
                // the only hash check.
                String base64Hash = Base64Utils.toBase64(signerInfo.getContentDigest());
                if (!hash.equalsIgnoreCase(base64Hash)) {
                    LOGGER.info("Parametreden verilen hash degeri ile imza icerisindeki hash degeri ayni degil!");
                    LOGGER.info("Imza icindeki Hash Degeri: " + base64Hash + "\nParametrede verilen Hash Degeri: " + hash);
                    System.exit(0);
                } else {
                    LOGGER.info("Parametreden verilen hash degeri ile imza icerisindeki hash degeri kontrolu basarili.");
                }
            } else if (SignatureFileType.XADES.equals(signatureFileType)) {
                signatureVerifier = new XadesSignatureVerifier(signatureFile.getAbsolutePath());
            } else if (SignatureFileType.PADES.equals(signatureFileType)) {
                signatureVerifier = new PadesSignatureVerifier(signatureFile.getAbsolutePath());
            } else if (SignatureFileType.SMIME.equals(signatureFileType)) {
                signatureVerifier = new MimeSignatureVerifier(signatureFile.getAbsolutePath());
            }

            // Any type name that selects none of the four branches leaves the verifier null and
            // ends in exit 0 through the KepVerificationException handler.
            if (signatureVerifier == null) {
                throw new KepVerificationException("Beklenmeyen İmza Tipi: " + signatureFileType);
            }

            // Every type runs its verifier here, CADES included, after the checks above.
            SignatureVerificationResult signatureVerificationResult = signatureVerifier.verify();

            if (SignatureFileType.PADES.equals(signatureFileType)) {
                boolean check = false;
                // One signature with a non-empty serial number equal to the identity number is
                // enough. An empty signature list leaves check false and exits 0.
                for (Signature mSignature : signatureVerifier.getSignatures()) {
                    ECertificate certificate = mSignature.getSignerCertificate();
                    String serialNumber = certificate.getSubject().getSerialNumberAttribute();
                    if (!StringUtils.isEmpty(serialNumber) && serialNumber.equalsIgnoreCase(tcNo)) {
                        check = true;
                        break;
                    }
                }

                if (check) {
                    LOGGER.info("Sertifikadan TC Kimlik No kontrolu basarili.");
                } else {
                    LOGGER.info("Sertifikada ki TC Kimlik No ile verilen TC Kimlik No ayni degil!");
                    System.exit(0);
                }
            }

            // The verifier's log message goes to standard output before the exit code is set.
            System.out.println(signatureVerificationResult.getLogMessage());
            LOGGER.info("Imza Doğrulama Sonucu: " + signatureVerificationResult.isVerified());
            // Here 1 means verified and 0 means not, the reverse of the convention used by
            // CheckSmimeFile.
            System.exit(signatureVerificationResult.isVerified() ? 1 : 0);
        } catch (FileNotFoundException e) {
            LOGGER.error("Imza doğrulamada kullanılan dosya bulunamadı.", e);
            System.exit(0);
        } catch (ESYAException e) {
            LOGGER.error("ESYA imza doğrulama yapılamadı.", e);
            System.exit(0);
        } catch (IOException e) {
            LOGGER.error("Imza doğrulamada IO da hata meydana geldi.", e);
            System.exit(0);
        } catch (KepVerificationException e) {
            LOGGER.error("Imza doğrulama yapılamadı.", e);
            System.exit(0);
        } catch (NotSignedDataException e) {
            LOGGER.error("Dosya imzalı değil", e);
            System.exit(0);
        } catch (CMSSignatureException e) {
            LOGGER.error("CMS imza hatalı", e);
            System.exit(0);
        } catch (OperatorCreationException e) {
            LOGGER.error("Imza doğrulamada işleminde hata var", e);
            System.exit(0);
        } catch (CertificateException e) {
            LOGGER.error("Imza doğrulamada Sertifika okunamadı.", e);
            System.exit(0);
        } catch (CMSException e) {
            LOGGER.error("CMS imza hatalı", e);
            System.exit(0);
        } catch (RuntimeException e) {
            LOGGER.error("Imza doğrulama yapılamadı.", e);
            System.exit(0);
        }
    }
}
