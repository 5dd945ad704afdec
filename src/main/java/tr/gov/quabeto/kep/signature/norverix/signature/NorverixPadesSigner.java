/*
 * Produces PAdES signatures inside a PDF. sign reads the document as a PAdES container, creates a
 * signature for the given certificate and can add a visible stamp built from the PDF
 * configuration. It then signs with the supplied signer, upgrades to the requested level and
 * writes out the whole signed PDF. The inherited 3-argument sign supplies signer and certificate
 * from the smart card. Two fields carry state from the latest call: baseSignature holds the output
 * PDF and archiveTimestampCertificate a certificate taken from an ES_A timestamp.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Calendar;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.tools.SignatureTypeUtils;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESContainer;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESContext;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESSignature;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.SignaturePanel;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.VisibleSignature;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureException;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFormat;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

public class NorverixPadesSigner extends NorverixSigner {

    /**
     * Set only when an ES_A signature is made; other levels leave it as it was, so it keeps the
     * value from the latest ES_A call, or null if there was none.
     */
    private ECertificate archiveTimestampCertificate;
    /**
     * Holds the complete signed PDF bytes, not a detached CMS structure.
     */
    protected byte[] baseSignature;

    public NorverixPadesSigner(
            KepSignatureConfig kepSignatureConfig,
            KepNorverixApiConfig kepNorverixApiConfig,
            KepSignatureTimestampConfig kepSignatureTimestampConfig,
            KepPdfSignatureConfig kepPdfSignatureConfig
    ) throws FileNotFoundException, ESYAException {

        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
    }

    @SuppressWarnings("squid:S3776")
    @Override
    public byte[] sign(
            ESignatureType eSignatureType,
            ISignable dataToBeSigned,
            BaseSigner signer,
            ECertificate certificate,
            Boolean includeData
    ) throws KepSignatureException {
        try {

            // The context comes from the timestamp configuration; SignatureTypeUtils maps the
            // CMS-level enum onto the PAdES SignatureType used in the level checks below.
            PAdESContext context = getSignatureContext(getKepSignatureTimestampConfig());
            SignatureType signatureType = SignatureTypeUtils.convert2SignatureType(eSignatureType);


                SignatureContainer padesContainer = SignatureFactory.readContainer(SignatureFormat.PAdES, dataToBeSigned.getAsInputStream(), context);

                if (signatureType == SignatureType.ES_A) {
                    // For ES_A the PDF timestamp setting decides whether the context timestamps at
                    // signing time.
                    context.setSignWithTimestamp(getKepSignatureTimestampConfig().signWithTimestampPdf());
                }

                // padesDocument is the container that is signed and finally written out;
                // signatures are created on it for the supplied certificate.
                final PAdESContainer padesDocument = (PAdESContainer) SignatureFactory.readContainer(SignatureFormat.PAdES, dataToBeSigned.getAsInputStream(), context);
                PAdESSignature signature = (PAdESSignature) padesDocument.createSignature(certificate);

                if (getKepPdfSignatureConfig().visibleSignature()) {
                    // Panel position and size come from configuration; the image is rendered at 50
                    // by 50 with a sentence naming the common name from the certificate subject.
                    SignaturePanel signaturePanel = new SignaturePanel(getKepPdfSignatureConfig().x(), getKepPdfSignatureConfig().y(), getKepPdfSignatureConfig().width(), getKepPdfSignatureConfig().height());
                    Dimension imageSize = new Dimension(50, 50);

                    String visibleText = "Bu belge " + certificate.getSubject().getCommonNameAttribute() + " tarafından elektronik olarak imzalanmıştır.";
                    byte[] imageBytes = VisibleSignatureImageCreator.createImage(getKepPdfSignatureConfig().image(), visibleText, signaturePanel, imageSize);

                    VisibleSignature visibleSignature = new VisibleSignature();
                    visibleSignature.setLocation(getKepPdfSignatureConfig().location());
                    visibleSignature.setPosition(getKepPdfSignatureConfig().page(), signaturePanel);
                    visibleSignature.setImage(new ByteArrayInputStream(imageBytes));

                    SignatureFactory.readContainer(SignatureFormat.PAdES, dataToBeSigned.getAsInputStream(), context);
                    // A new signature is created on padesDocument to carry the visible appearance
                    // and takes the place of the one created above.
                    signature = (PAdESSignature) padesDocument.createSignature(certificate);
                    signature.setVisibleSignature(visibleSignature);
                }

                if (getKepSignatureConfig().signingTime()) {
                    Calendar signingTime = Calendar.getInstance();
                    // Milliseconds are cleared so the signing time falls on a whole second, for
                    // example 10:15:30.742 becomes 10:15:30.000.
                    signingTime.set(Calendar.MILLISECOND, 0);
                    signature.setSigningTime(signingTime);

                }

                signature.sign(signer);

                // BES and EPES stay as signed; every other level is reached by upgrading the
                // signature just made.
                if (signatureType != SignatureType.ES_BES && signatureType != SignatureType.ES_EPES) {
                    signature.upgrade(signatureType);
                }

                if (signatureType == SignatureType.ES_A) {

                    // Takes the first certificate of the first timestamp's signed data; with no
                    // timestamp or no certificate the get call throws and the caller receives a
                    // KepSignatureException.
                    this.archiveTimestampCertificate = signature.getAllTimestampInfos().get(0).getSignedData().getCertificates().get(0);

                }

                // The whole document, with the new signature, is written to memory and kept in
                // baseSignature before being returned.
                ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
                padesDocument.write(signatureOut);

                signatureOut.flush();
                signatureOut.close();

                this.baseSignature = signatureOut.toByteArray();
                return baseSignature;
        } catch (FileNotFoundException e) {
            throw new KepSignatureException(e);
        } catch (IOException e) {
            throw new KepSignatureException(e);
        } catch (SignatureException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    @Override
    public ECertificate getArchiveTimestampCertificate() {
        return archiveTimestampCertificate;
    }

    @Override
    public byte[] getBaseSignature(){
        return baseSignature;
    }

    /**
     * Signs the same PDF at three levels, BES, ES-XLong and ESAv2, through the smart card path and
     * writes each result to its own file.
     */
    public static void main(String[] args) throws Exception {
        String basePath = "D:/Data/RSA4096_S/";
        NorverixPadesSigner signer = new NorverixPadesSigner(
                SignatureModule.getInstance().getKepSignatureConfig(),
                SignatureModule.getInstance().getKepNorverixApiConfig(),
                SignatureModule.getInstance().getTimestampConfig(),
                SignatureModule.getInstance().getKepPdfSignatureConfig()
        );

        ISignable signable = new SignableFile(Paths.get(basePath, "217.pdf").toFile());
        byte[] signedFile = signer.sign(ESignatureType.TYPE_BES, signable, true);
        FileUtils.writeFile(Paths.get(basePath, "BES_RSA4096.pdf"), signedFile);

        signedFile = signer.sign(ESignatureType.TYPE_ESXLong, signable, true);
        FileUtils.writeFile(Paths.get(basePath, "ESXL_RSA4096.pdf"), signedFile);

        signedFile = signer.sign(ESignatureType.TYPE_ESAv2, signable, true);
        FileUtils.writeFile(Paths.get(basePath, "ESA_RSA4096.pdf"), signedFile);

    }

}
