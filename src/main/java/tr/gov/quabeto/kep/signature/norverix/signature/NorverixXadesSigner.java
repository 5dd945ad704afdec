/*
 * Produces enveloped XAdES signatures over XML input, and upgrades stored XML signature files to
 * the archival form, through the imported library's XML signature API. sign parses the input into
 * a DOM and attaches a new signature element under the root. It then sets digest, signature
 * method, optional signing time and policy, signs, upgrades beyond BES/EPES when asked, and
 * serializes the DOM. upgradeESA instead parses an existing signature file and adds an archive
 * timestamp. Both store their output in baseSignature, and sign also records an archive timestamp
 * certificate for ES_A, so the getters reflect the most recent call on this instance.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Calendar;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.SAXException;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.tools.SignatureTypeUtils;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;
import tr.gov.norverix.uekae.esya.api.xmlsignature.DigestMethod;
import tr.gov.norverix.uekae.esya.api.xmlsignature.SignatureMethod;
import tr.gov.norverix.uekae.esya.api.xmlsignature.TransformType;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignature;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.InMemoryDocument;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.Transform;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.Transforms;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades.vrefs.ArchiveTimeStamp;
import tr.gov.norverix.uekae.esya.api.xmlsignature.resolver.Resolver;

/**
 * XADES imzasi atmak icin kullanilan sinif
 */
public class NorverixXadesSigner extends NorverixSigner {

    // Turkish electronic signature policy OIDs: http://www.eimza.gov.tr/EimzaPolitikalari
    private static final int[] OID_POLICY_P2 = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 1, 1};
    /**
     * The P2, P3 and P4 arrays differ only in their tenth component (1, 2, 3); sign picks one by
     * the configured profile name.
     */
    private static final int[] OID_POLICY_P3 = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 2, 1};
    private static final int[] OID_POLICY_P4 = {2, 16, 792, 1, 61, 0, 1, 5070, 3, 3, 1};

    /**
     * Encoding name given to the Load and Save output in upgradeESA.
     */
    public final static String UTF_8 = "UTF-8";
    /**
     * Feature name asked of the DOM implementation registry to get a Load and Save implementation
     * for serialization.
     */
    public final static String LS = "LS";

    /**
     * NORVERIX icin zaman damgasi sertifikasi
     */
    private ECertificate archiveTimestampCertificate;
    /**
     * NORVERIX icin imza atilmis bayt dizisi
     */
    protected byte[] baseSignature;

    /**
     * NORVERIX XADES IMZA sinifi yapiicisi
     *
     * @param kepSignatureConfig      Imzalama icin ayar dosyasi
     * @param kepNorverixApiConfig     Norverix icin gereken ayar dosyasi
     * @param kepSignatureTimestampConfig
     * @param kepPdfSignatureConfig
     * @throws FileNotFoundException
     * @throws ESYAException
     */
    public NorverixXadesSigner(KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig, KepSignatureTimestampConfig kepSignatureTimestampConfig,
                              KepPdfSignatureConfig kepPdfSignatureConfig)
            throws FileNotFoundException, ESYAException {
        // All four configurations go to the parent, whose inherited getters the methods here read.
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
    }

    /**
     * NORVERIX IMZA API KULLANILARAK XADES IMZASI ATMAK ICIN KULLANILAN METOD
     *
     * @param eSignatureType   Imza turu (BES, ESXLong, ESA ...)
     * @param dataToBeSigned   Imzalanacak veri
     * @param signer           Imzalama icin kullanilan sinif
     * @param certificate      Imzalamak icin gereken sertifika
     * @param includeData      (OPSIYONEL) Bu imzalayicida kullanilmaz
     * @return XADES imza dosyasi byte[] dizisi olarak
     * @throws KepSignatureException
     * @throws AlreadySignedDataException
     */
    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, BaseSigner signer, ECertificate certificate, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {
        // Already signed input is rejected only when the config enables the check; isSignedFile
        // then parses the whole input once more before the real parse below.
        if (getKepSignatureConfig().checkSignature() && isSignedFile(dataToBeSigned)) {
            throw new AlreadySignedDataException(eSignatureType);
        }
        try {
            // The context is built from the timestamp config, and the same context later receives
            // the DOM, the validation policies and the signature object.
            Context context = getXmlContext(getKepSignatureTimestampConfig());
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness keeps the signature elements in their namespace when added to
            // and serialized with this DOM.
            dbf.setNamespaceAware(true);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(dataToBeSigned.getAsInputStream());
            context.setDocument(document);
            //Set the validation policy
            ValidationPolicy policy = getPolicy();
            // Certification path validation policies variable
            CertValidationPolicies policies = new CertValidationPolicies();
            // Registers given policy
            policies.register(null,policy);
            // Sets corresponding CertValidationPolicies on context config variable
            context.getConfig().getValidationConfig().setCertValidationPolicies(policies);
            // Create xml signature object
            XMLSignature xmlSignature = new XMLSignature(context, false);
            // The signature element is appended under the root before the reference is added,
            // making the signature enveloped. The ENVELOPED transform then leaves this element out
            // of the digest of the whole document, which the empty URI refers to.
            document.getDocumentElement().appendChild(xmlSignature.getElement());
            Transforms transforms = new Transforms(context);
            transforms.addTransform(new Transform(context, TransformType.ENVELOPED.getUrl()));
            xmlSignature.addDocument("", "text/xml", transforms, DigestMethod.SHA_256, false);

            // The configured name must match a SignatureMethod constant exactly. Any other value,
            // or null, makes Enum.valueOf throw an unchecked exception that is not in the catch
            // list, so it leaves the method unwrapped.
            SignatureMethod signatureMethod = Enum.valueOf(SignatureMethod.class, getKepSignatureConfig().xmlSignatureMethod());
            xmlSignature.setSignatureMethod(signatureMethod);
            // The time is taken once here but is only written into the signature when the
            // signingTime flag is set.
            Calendar signingTime = Calendar.getInstance();
            if (getKepSignatureConfig().signingTime()){
                xmlSignature.setSigningTime(signingTime);
            }
            // The profile is compared with exact strings, so a null or unknown value makes this
            // method set no policy identifier. The three branches pass the same description and
            // policy document and differ only in the OID array.
            if ("P2".equals(getKepSignatureConfig().turkishESigProfile())){
                xmlSignature.setPolicyIdentifier(OID_POLICY_P2, "K\u0131sa D\u00f6nemli ve S\u0130L Kontroll\u00fc G\u00fcvenli Elektronik \u0130mza Politikas\u0131", "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070321.pdf");
            } else if ("P3".equals(getKepSignatureConfig().turkishESigProfile())){
                xmlSignature.setPolicyIdentifier(OID_POLICY_P3, "K\u0131sa D\u00f6nemli ve S\u0130L Kontroll\u00fc G\u00fcvenli Elektronik \u0130mza Politikas\u0131", "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070321.pdf");
            } else if ("P4".equals(getKepSignatureConfig().turkishESigProfile())){
                xmlSignature.setPolicyIdentifier(OID_POLICY_P4, "K\u0131sa D\u00f6nemli ve S\u0130L Kontroll\u00fc G\u00fcvenli Elektronik \u0130mza Politikas\u0131", "http://www.eimza.gov.tr/EimzaPolitikalari/216792161015070321.pdf");
            }
            xmlSignature.addKeyInfo(certificate);
            // Signing comes after the signed properties and key info are set, since the signature
            // value covers them; any upgrade below works on the finished signature.
            xmlSignature.sign(signer);
            SignatureType signatureType = SignatureTypeUtils.convert2SignatureType(eSignatureType);
            // BES and EPES are complete after sign; any other converted type is passed to upgrade
            // on the signed result.
            if( (signatureType!=SignatureType.ES_BES && signatureType!=SignatureType.ES_EPES))
                xmlSignature.upgrade(signatureType);
            Source source = new DOMSource(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // For ES_A, the first certificate in the signed data of the first archive timestamp is
            // kept for getArchiveTimestampCertificate. For other types the field keeps whatever an
            // earlier call stored, or null.
            if (signatureType==SignatureType.ES_A) {
                ArchiveTimeStamp archiveTimeStamp = xmlSignature.getQualifyingProperties()
                        .getUnsignedSignatureProperties().getArchiveTimeStamp(0);
                archiveTimestampCertificate = archiveTimeStamp.getEncapsulatedTimeStamp(0).getSignedData().getCertificates().get(0);
            }
            ByteArrayOutputStream signatureFile = new ByteArrayOutputStream();
            // The default transformer copies the DOM, which now holds the signature under the
            // root, to bytes.
            transformer.transform(source, new StreamResult(signatureFile));
            // The returned array is the one stored in baseSignature, so getBaseSignature returns
            // it until the next sign or upgradeESA call.
            baseSignature = signatureFile.toByteArray();
            return baseSignature;
        } catch (TransformerException | ParserConfigurationException | SAXException | XMLSignatureException | ESYAException | IOException e) {
            // Parsing, signing, upgrade and serialization failures are all wrapped in one
            // exception type.
            throw new KepSignatureException(e);
        }
    }

    /**
     * xades-a formatina yukseltmek icin kullanılan metot.
     *
     * @param file Imza dosyasinin adresi
     * @throws KepSignatureException
     */
    public byte[] upgradeESA(String file) throws KepSignatureException {
        try {
            // The file argument is resolved as a document location through the context, and the
            // signature already in it is parsed rather than a new one built.
            Context context = getXmlContext(getKepSignatureTimestampConfig());
            tr.gov.norverix.uekae.esya.api.xmlsignature.document.Document signatureFile = Resolver.resolve(file,context);
            XMLSignature xmlSignature = XMLSignature.parse(signatureFile, context);
            // Only an archive timestamp is added here. archiveTimestampCertificate is not updated,
            // so its getter still returns what the last ES_A sign stored.
            xmlSignature.addArchiveTimeStamp();
            Document aDocument = xmlSignature.getDocument();
            Node signatureElement = xmlSignature.getElement();
            // The element is replaced in its parent by the element the signature object returns,
            // so the owning document holds the timestamped element before it is written out.
            signatureElement.getParentNode().replaceChild(xmlSignature.getElement(),signatureElement);
            // Serialization uses DOM Load and Save with an explicit UTF-8 byte stream, unlike
            // sign, which uses a default transformer.
            DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
            DOMImplementationLS impl = (DOMImplementationLS) reg.getDOMImplementation(LS);
            LSSerializer lsSerializer = impl.createLSSerializer();
            ByteArrayOutputStream signatureOut = new ByteArrayOutputStream();
            LSOutput lsOutput = impl.createLSOutput();
            lsOutput.setEncoding(UTF_8);
            lsOutput.setByteStream(signatureOut);
            lsSerializer.write(aDocument, lsOutput);
            baseSignature = signatureOut.toByteArray();
            return baseSignature;
        } catch (XMLSignatureException | IOException e) {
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

    @Override
    public ECertificate getArchiveTimestampCertificate() {
        // Null until sign produces an ES_A signature on this instance.
        return archiveTimestampCertificate;
    }

    @Override
    public byte[] getBaseSignature() {
        return baseSignature;
    }

    /**
     * Returns true only when the raw content parses as an XML signature. A FileNotFoundException
     * or an XMLSignatureException gives false, and other unchecked errors propagate.
     */
    public boolean isSignedFile(ISignable toBeSignedFile) {
        try {
            // The content is parsed as UTF-8 text/xml with an empty base URI, using a context
            // built from the timestamp config.
            XMLSignature.parse(new InMemoryDocument(toBeSignedFile.getContentData(), "", "text/xml", "UTF-8" ),getXmlContext(getKepSignatureTimestampConfig()));
        } catch (FileNotFoundException e) {
            return false;
        } catch (XMLSignatureException e) {
            return false;
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        // Sample runner that writes its output files under a fixed local directory.
        String basePath="C:/Data/EC384_S/xades";
        // init signer
        NorverixXadesSigner signer = new NorverixXadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(), SignatureModule.getInstance().getKepPdfSignatureConfig());
        // data
        String xml = "<envelope>\n"+
                "\t<!--this is a comment-->\n"+
                "  <data id=\"data1\">\n"+
                "    <item>Item 1</item>\n"+
                "    <item>Item 2</item>\n"+
                "    <item>Item 3</item>\n"+
                "  </data>\n"+
                "</envelope>";
        ISignable signable;
        // The bytes use the platform default charset. The same signable is reused for all three
        // calls, and each sign parses a new DOM from it.
        signable = new SignableByteArray(xml.getBytes());

        // This three-argument sign overload comes from the parent. Each call replaces
        // baseSignature, and only a call whose type converts to ES_A sets the archive timestamp
        // certificate.
        byte[] signedFile = signer.sign(ESignatureType.TYPE_BES, signable, true);
        FileUtils.writeFile(Paths.get(basePath,"BES_RSA4096.xml"),signedFile);

        signedFile = signer.sign(ESignatureType.TYPE_ESXLong, signable, true);
        FileUtils.writeFile(Paths.get(basePath,"ESXL_RSA4096.xml"),signedFile);

        signedFile = signer.sign(ESignatureType.TYPE_ESAv2, signable, true);
        FileUtils.writeFile(Paths.get(basePath,"ESA_RSA4096.xml"),signedFile);
    }
}
