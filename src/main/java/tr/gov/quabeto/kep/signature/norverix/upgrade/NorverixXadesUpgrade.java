/*
 * Loads an existing XML signature from a file and upgrades it with an archive timestamp. The
 * constructor builds an ESYA context from the timestamp configuration, resolves the file through
 * it and parses it once into xmlSignature. addArchiveTimeStamp then changes that same object,
 * writes its DOM out as UTF-8 bytes and refills the list of certificates taken from every archive
 * timestamp in the signature. isSignedFile only tests whether some content parses as an XML
 * signature. main runs one upgrade on a fixed path, writes the result beside it and prints each
 * timestamp certificate.
 */
package tr.gov.quabeto.kep.signature.norverix.upgrade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignature;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.Document;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.InMemoryDocument;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades.vrefs.ArchiveTimeStamp;
import tr.gov.norverix.uekae.esya.api.xmlsignature.resolver.Resolver;

public class NorverixXadesUpgrade extends AbstractNorverixConfig {
    private static final int[] OID_POLICY_P2 = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 1, 1};
    private static final int[] OID_POLICY_P3 = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 2, 1};
    private static final int[] OID_POLICY_P4 = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 3, 1};

    /**
     * Encoding used both when writing the upgraded document and when wrapping content in
     * isSignedFile.
     */
    public static final String UTF_8 = "UTF-8";
    /**
     * Feature name passed to DOMImplementationRegistry to get a DOM Load and Save implementation;
     * the cast to DOMImplementationLS depends on the registry returning one for this name.
     */
    public static final String LS = "LS";
    protected final KepSignatureConfig kepSignatureConfig;
    protected final KepSignatureTimestampConfig kepSignatureTimestampConfig;
    protected final KepNorverixApiConfig kepNorverixApiConfig;
    protected final KepPdfSignatureConfig kepPdfSignatureConfig;
    // Arsiv damgalarinda kullanilan sertifikalar
    protected final List<ECertificate> archiveTimestampCertificateList = new ArrayList<>();
    /**
     * Parsed once in the constructor and changed in place, so each call to addArchiveTimeStamp
     * adds one more archive timestamp on top of those from earlier calls.
     */
    private final XMLSignature xmlSignature;

    /**
     * The file path is resolved and parsed with a context built from the timestamp configuration;
     * a missing file or an unparsable signature fails here, before any method can be called.
     */
    public NorverixXadesUpgrade(String file, KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig, KepSignatureTimestampConfig kepSignatureTimestampConfig, KepPdfSignatureConfig kepPdfSignatureConfig) throws FileNotFoundException, ESYAException, XMLSignatureException {
        super(kepNorverixApiConfig);
        this.kepSignatureConfig = kepSignatureConfig;
        this.kepSignatureTimestampConfig = kepSignatureTimestampConfig;
        this.kepNorverixApiConfig = kepNorverixApiConfig;
        this.kepPdfSignatureConfig = kepPdfSignatureConfig;
        Context context = getXmlContext(kepSignatureTimestampConfig);
        Document signatureFile = Resolver.resolve(file, context);
        xmlSignature = XMLSignature.parse(signatureFile, context);
    }

    /**
     * Belge üzerine arşiv damgası atar
     *
     * @return İmzalı belge
     * @throws KepSignatureException Belgeye arşiv damgası atarken oluşan hatalar için fırlatılır
     */
    public byte[] addArchiveTimeStamp() throws KepSignatureException {
        try {
            // Adds the timestamp to the in-memory signature; the DOM fetched next is the one that
            // gets written out, so it must be read after this call.
            xmlSignature.addArchiveTimeStamp();
            org.w3c.dom.Document aDocument = xmlSignature.getDocument();
            Node signatureElement = xmlSignature.getElement();
            signatureElement.getParentNode().replaceChild(xmlSignature.getElement(), signatureElement);

            // Writes the whole DOM document into a byte buffer through an LSSerializer, with the
            // output encoding forced to UTF-8.
            DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
            DOMImplementationLS impl = (DOMImplementationLS) registry.getDOMImplementation(LS);
            LSSerializer lsSerializer = impl.createLSSerializer();
            ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
            LSOutput lsOutput = impl.createLSOutput();
            lsOutput.setEncoding(UTF_8);
            lsOutput.setByteStream(signatureOut);
            lsSerializer.write(aDocument, lsOutput);


            // Read after serialization, this lists every archive timestamp, including those
            // already in the file, so the certificate list is filled anew on each call.
            List<ArchiveTimeStamp> timeStampList = xmlSignature.getQualifyingProperties().getUnsignedSignatureProperties().getArchiveTimeStamps();
            // Cleared first so the list holds exactly one entry per archive timestamp in the
            // signature now, not entries left over from an earlier call.
            archiveTimestampCertificateList.clear();
            for (ArchiveTimeStamp archiveTimeStamp : timeStampList) {
                // Takes certificate 0 from the first encapsulated timestamp token; a token without
                // certificates throws here, and the catch below wraps that into
                // KepSignatureException.
                archiveTimestampCertificateList.add(archiveTimeStamp.getEncapsulatedTimeStamp(0).getSignedData().getCertificates().get(0));
            }
            return signatureOut.toByteArray();
        } catch (XMLSignatureException e) {
            throw new KepSignatureException(e);
        } catch (IllegalAccessException e) {
            throw new KepSignatureException(e);
        } catch (InstantiationException e) {
            throw new KepSignatureException(e);
        } catch (ClassNotFoundException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Wraps the bytes as an in-memory text/xml document in UTF-8 with an empty URI and tries to
     * parse it; a successful parse gives true, the two caught exceptions give false, and the
     * parsed signature is thrown away.
     */
    public boolean isSignedFile(ISignable toBeSignedFile) {
        try {
            XMLSignature.parse(new InMemoryDocument(toBeSignedFile.getContentData(), "", "text/xml", UTF_8), getXmlContext(kepSignatureTimestampConfig));
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (XMLSignatureException e) {
            return false;
        }
    }


    /**
     * Returns the live list, not a copy; it stays empty until addArchiveTimeStamp has succeeded
     * once.
     */
    public List<ECertificate> getArchiveTimestampCertificateList() {
        return archiveTimestampCertificateList;
    }

    public XMLSignature getXmlSignature() {
        return xmlSignature;
    }


    /**
     * Sets the line separator to "\n" before any other work, then times the upgrade by printing
     * the clock before and after it, and lists the serial number, validity range and subject of
     * each archive timestamp certificate.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("line.separator", "\n");
        System.out.println(Calendar.getInstance().getTime().toString());
        NorverixXadesUpgrade signer = new NorverixXadesUpgrade("D:/resigned/A6.xml", SignatureModule.getInstance().getKepSignatureConfig(), SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(), SignatureModule.getInstance().getKepPdfSignatureConfig());
        byte[] data = signer.addArchiveTimeStamp();
        FileUtils.writeByteArrayToFile(new File("D:/resigned/A7.xml"), data);
        System.out.println(Calendar.getInstance().getTime().toString());
        System.out.println("---------------------------------------------------");
        for (ArchiveTimeStamp archiveTimeStamp : signer.getXmlSignature().getQualifyingProperties().getUnsignedSignatureProperties().getArchiveTimeStamps()) {
            ECertificate eCertificate = archiveTimeStamp.getEncapsulatedTimeStamp(0).getSignedData().getCertificates().get(0);
            System.out.println(eCertificate.getSerialNumberHex());
            System.out.println(eCertificate.getNotBefore().getTime().toString() + " - " + eCertificate.getNotAfter().getTime().toString());
            System.out.println(eCertificate.getSubject().stringValue());
            System.out.println("---------------------------------------------------");
        }
    }
}
