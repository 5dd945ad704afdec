/*
 * Produces PAdES signatures and document timestamps for PDFs with the com.lowagie PDF library.
 * preparePdf sets up a signature appearance from the PDF configuration. sign then builds the
 * signature dictionary, reserves a hex Contents field, hands the byte-range stream to
 * ExternalSignatureImpl backed by the shared NorverixCadesSigner, and writes the padded CMS into
 * the reserved space. getToBeSignedPdfData stops after the reservation and returns the bytes that
 * would be signed, while addDocumentTimestamp skips the PDF layer and upgrades every signature in
 * a container to ES_T. preClose must come before getRangeStream, and close must follow with a
 * Contents value of exactly the reserved size.
 */
package tr.gov.quabeto.kep.signature.norverix.upgrade;

import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.pdf.ExternalSignatureImpl;
import tr.gov.quabeto.kep.signature.norverix.pdf.NorverixPosition;
import tr.gov.quabeto.kep.signature.norverix.signature.INorverixSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.quabeto.kep.signature.utility.ResourceUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.common.util.StreamUtil;
import tr.gov.norverix.uekae.esya.api.signature.SignatureContainer;
import tr.gov.norverix.uekae.esya.api.signature.SignatureFactory;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;

/**
 * <p>PDF imzalarindan zaman damgasi islemlerinin yapildigi sinif.</p>
 */
public class NorverixPadesUpgrade implements INorverixSigner {

    /**
     * Bytes reserved for the encoded CMS. The Contents placeholder is written as hex inside angle
     * brackets, so it takes 8192 * 2 + 2 = 16386 characters, and the CMS must fit in 8192 bytes.
     */
    private static final int ESTIMATED_SIZE = 8192;

    /**
     * Supplies the PDF configuration, the timestamp context and the archive timestamp certificate,
     * and does the CMS signing through ExternalSignatureImpl.
     */
    private NorverixCadesSigner norverixCadesSigner;

    protected byte[] baseSignature;
    
    public NorverixPadesUpgrade(KepSignatureConfig kepSignatureConfig,
            KepNorverixApiConfig kepNorverixApiConfig,
            KepSignatureTimestampConfig kepSignatureTimestampConfig,
            KepPdfSignatureConfig kepPdfSignatureConfig) throws FileNotFoundException,
            ESYAException {

        super();

        // All four configurations go to the CAdES signer, and this class reads them back from it.
        this.norverixCadesSigner = new NorverixCadesSigner(kepSignatureConfig,
                kepNorverixApiConfig, kepSignatureTimestampConfig,
                kepPdfSignatureConfig);
    }
    @Override
    public byte[] sign(ESignatureType eSignatureType,
            ISignable dataToBeSigned, Boolean includeData)
            throws KepSignatureException {
        try {
            // Delegates with a null signer and certificate; any failure, including a
            // KepSignatureException from the inner call, is wrapped again with its message.
            return sign(eSignatureType, dataToBeSigned, null, null, includeData);
        } catch(Exception e) {
            throw new KepSignatureException(e.getMessage(), e);
        }
    }

    @Override
    public byte[] sign(ESignatureType eSignatureType,
            ISignable dataToBeSigned, BaseSigner signer,
            ECertificate certificate, Boolean includeData)
            throws KepSignatureException {
        try {

            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            
            
            // preparePdf sets the appearance to write its output into dataStream, and that output
            // becomes the result once close runs.
            PdfSignatureAppearance signatureAppearence = preparePdf(
                    dataToBeSigned, dataStream,
                    norverixCadesSigner.getKepPdfSignatureConfig());

            // Adapter that produces the CMS over the range stream, using the CAdES signer and the
            // optional signer and certificate.
            ExternalSignatureImpl externalSignature = new ExternalSignatureImpl(
                    eSignatureType, norverixCadesSigner, signer, certificate,
                    false);

            // The signature dictionary and the reserved Contents must be in place (preClose)
            // before the range stream exists; the detached CMS over it comes from the CAdES signer.
            PdfSignature dic = new PdfSignature(null, null);
            // Reason, location, contact and date are copied from the appearance, so the dictionary
            // matches what preparePdf configured.
            dic.setReason(signatureAppearence.getReason());
            dic.setLocation(signatureAppearence.getLocation());
            dic.setContact(signatureAppearence.getContact());
            dic.setDate(new PdfDate(signatureAppearence.getSignDate()));
            // ExternalSignatureImpl may change the dictionary before it is attached to the
            // appearance.
            externalSignature.modifySigningDictionary(dic);
            signatureAppearence.setCryptoDictionary(dic);
            HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
            // Reserves 16386 characters for Contents: 8192 bytes as hex plus the two angle
            // brackets.
            exc.put(PdfName.CONTENTS, ESTIMATED_SIZE * 2 + 2);
            // preClose writes everything except Contents and fixes the byte ranges; getRangeStream
            // is valid only after this call.
            signatureAppearence.preClose(exc);

            // The range stream covers the whole output except the reserved Contents gap, so the
            // CMS covers exactly the bytes a verifier will hash.
            byte encodedPKCS7[] = externalSignature.sign(signatureAppearence.getRangeStream());

            // A zero-filled buffer of the reserved size: a 5000-byte CMS leaves 3192 trailing zero
            // bytes. A CMS over 8192 bytes makes arraycopy throw, which surfaces as a
            // KepSignatureException.
            byte[] paddedSig = new byte[ESTIMATED_SIZE];

            System.arraycopy(encodedPKCS7, 0, paddedSig, 0, encodedPKCS7.length);
            
            PdfDictionary dictionary = new PdfDictionary();
            
            // The hex string must fill the reservation exactly, which the fixed 8192-byte buffer
            // guarantees.
            dictionary.put(PdfName.CONTENTS,
                    new PdfString(paddedSig).setHexWriting(true));

            // close writes Contents into the gap and finishes the output; dataStream is complete
            // only after this call.
            signatureAppearence.close(dictionary);
            
            return dataStream.toByteArray();
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }
    
    public byte[] addDigitalSignatureToHash(
            byte[] hashToSign, PrivateKey privateKey) 
                    throws NoSuchAlgorithmException, InvalidKeyException, 
                            SignatureException {
        // SHA256withRSA digests its input, so hashToSign is hashed again with SHA-256 before the
        // RSA operation; the result is a PKCS#1 v1.5 signature value.
        Signature signature = 
                Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(hashToSign);
        return signature.sign();
    }

    @Override
    public ECertificate getArchiveTimestampCertificate() {
        // Delegated to the CAdES signer.
        return this.norverixCadesSigner.getArchiveTimestampCertificate();
    }
    
    private static PdfSignatureAppearance preparePdf(ISignable dataToBeSigned,
            ByteArrayOutputStream outputStream,
            KepPdfSignatureConfig kepPdfSignatureConfig)
            throws KepSignatureException {

        try {
            // The whole PDF is loaded from the signable's bytes.
            PdfReader pdfReader = new PdfReader(dataToBeSigned.getContentData());
            
            // Passing '\0' as the version keeps the PDF version of the source file.
            PdfStamper stamper = PdfStamper
                    .createSignature(
                            pdfReader, 
                            outputStream, 
                            '\0');

            PdfSignatureAppearance signatureAppearence = stamper
                    .getSignatureAppearance();

            signatureAppearence.setReason(kepPdfSignatureConfig.reason());
            signatureAppearence.setLocation(kepPdfSignatureConfig.location());
            
            String imageLink = kepPdfSignatureConfig.image();
            
            if (imageLink != null && !imageLink.isEmpty()) {
                // An image is set only when a non-empty image path is configured; ResourceUtils
                // turns that path into a URL.
                Image image = Image.getInstance(ResourceUtils.getURL(imageLink));
                signatureAppearence.setImage(image);
            }

            // The WINDOWS-1254 encoding lets the layer-2 text show Turkish characters.
            signatureAppearence.setLayer2Font(FontFactory.getFont("Helvetica",
                    "WINDOWS-1254"));

            // The signing time is fixed here, when the PDF is prepared, and later copied into the
            // signature dictionary.
            signatureAppearence.setSignDate(Calendar.getInstance());
            signatureAppearence.setContact(kepPdfSignatureConfig.contact());

            // Without visibleSignature the signature gets no page, rectangle or layer-2 text, so
            // it is invisible.
            if (kepPdfSignatureConfig.visibleSignature()) {

                // The page and the geometry come straight from the configuration, through
                // NorverixPosition.
                NorverixPosition position = new NorverixPosition(
                        kepPdfSignatureConfig.page(), kepPdfSignatureConfig.x(),
                        kepPdfSignatureConfig.y(), kepPdfSignatureConfig.width(),
                        kepPdfSignatureConfig.height());

                Rectangle rectangle = new Rectangle(position.getX(),
                        position.getY(), position.getWidth(), position.getHeight());

                // The configured location is also passed as the signature field name.
                signatureAppearence.setVisibleSignature(rectangle,
                        position.getPage(), kepPdfSignatureConfig.location());
                signatureAppearence.setLayer2Text(kepPdfSignatureConfig.text());
            }

            return signatureAppearence;

        } catch (Exception e) {
            throw new KepSignatureException(e);

        }
    }
    /**
     * Builds the same prepared PDF as sign but stops after preClose and returns the range-stream
     * bytes, the content a detached signature would cover; the stamper is never closed, so no
     * finished PDF is produced.
     */
    public static byte[] getToBeSignedPdfData(ISignable signable,
            KepPdfSignatureConfig kepPdfSignatureConfig)
                    throws KepSignatureException, IOException, DocumentException {

        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

        PdfSignatureAppearance sap = preparePdf(signable, dataStream, 
                kepPdfSignatureConfig);
        
        PdfSignature dic = new PdfSignature(null, null);
        
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setContact(sap.getContact());
        dic.setDate(new PdfDate(sap.getSignDate()));
        // Filter and subfilter are set directly here, declaring a detached PKCS#7 signature for
        // the Adobe.PPKLite handler.
        dic.put(PdfName.FILTER, PdfName.ADOBE_PPKLITE);
        dic.put(PdfName.SUBFILTER, PdfName.ADBE_PKCS7_DETACHED);
        sap.setCryptoDictionary(dic);
        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        // Same 16386-character reservation as in sign.
        exc.put(PdfName.CONTENTS, ESTIMATED_SIZE * 2 + 2);
        sap.preClose(exc);
        InputStream data = sap.getRangeStream();
        // The bytes include the signing time set in preparePdf, so calls on the same PDF at
        // different times can return different data.
        return StreamUtil.readAll(data);
    }

    
    /**
     * Imza konteynerindeki tum imzalari ES_T seviyesine yukseltir.
     * 
     * @param dataToBeSigned
     * @return yukseltilmis imza konteyneri
     * @throws IOException 
     * @throws DocumentException 
     * @throws GeneralSecurityException 
     * @throws tr.gov.norverix.uekae.esya.api.signature.SignatureException 
     */
    public byte[] addDocumentTimestamp(ISignable dataToBeSigned) throws IOException, DocumentException, GeneralSecurityException, tr.gov.norverix.uekae.esya.api.signature.SignatureException, KepSignatureException {
        // Read without naming a format, using the context built from the CAdES signer's timestamp
        // configuration.
        SignatureContainer signatureContainer = SignatureFactory
                .readContainer(dataToBeSigned.getAsInputStream(),
                        this.norverixCadesSigner.getSignatureContext(this.norverixCadesSigner.getKepSignatureTimestampConfig()));
        
        // A null or empty signature list is rejected before any upgrade.
        if (signatureContainer.getSignatures() == null || signatureContainer.getSignatures().isEmpty()) {
            throw new KepSignatureException(
                    "İşlem yapılabilecek imza konteyneri bulunamadı!");
        }
        
        for(tr.gov.norverix.uekae.esya.api.signature.Signature signature : 
                signatureContainer.getSignatures()) {
            // Each signature is upgraded to ES_T, which adds a signature timestamp; the container
            // is changed in place.
            signature.upgrade(SignatureType.ES_T);
        }
        
        ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
        // Writes the whole upgraded container, not just the new timestamps.
        signatureContainer.write(signatureOut);
        signatureOut.flush();
        signatureOut.close();
        return signatureOut.toByteArray();
    }

    @Override
    public byte[] getBaseSignature() {
        return this.baseSignature;
    }

    public static void main(String[] args) throws KepSignatureException,
            IOException, ESYAException, GeneralSecurityException,
            DocumentException, tr.gov.norverix.uekae.esya.api.signature.SignatureException {

        // Timestamps one fixed PDF using the module configuration and writes the result to a
        // second file.
        NorverixPadesUpgrade signer = new NorverixPadesUpgrade(
                SignatureModule.getInstance().getKepSignatureConfig(),
                SignatureModule.getInstance().getKepNorverixApiConfig(),
                SignatureModule.getInstance().getTimestampConfig(),
                SignatureModule.getInstance().getKepPdfSignatureConfig());
        
        byte[] data = signer.addDocumentTimestamp(
                new SignableFile(new File("C:/Data/20160310133516_21.pdf")));

        FileUtils.writeByteArrayToFile(new File("C:/Data/A.pdf"), data);
    }
}
