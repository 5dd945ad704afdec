// Replaces XMLSignature of the e-signature API's XML signature part: enveloped XAdES signatures (ETSI TS 101 903
// v1.3.2, archive time stamps of v1.4.1) made, read, upgraded and verified through the JDK's XML Digital Signature
// API (javax.xml.crypto.dsig). BES/EPES carry the SignedProperties (signing time, signing certificate, signature
// policy, data object formats); ES_T adds a SignatureTimeStamp; ES_XL the CertificateValues and RevocationValues
// found by the certificate validation policy; ES_A a xadesv141:ArchiveTimeStamp. The reference forms of ES_C and
// ES_X are not made.
package tr.gov.norverix.uekae.esya.api.xmlsignature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECRL;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateStatus;
import tr.gov.norverix.uekae.esya.api.certificate.validation.CertificateValidation;
import tr.gov.norverix.uekae.esya.api.certificate.validation.ValidationSystem;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.signature.SignatureType;
import tr.gov.norverix.uekae.esya.api.signature.ValidationResultType;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.Config;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.Document;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.Transform;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.Transforms;
import tr.gov.norverix.uekae.esya.api.xmlsignature.model.xades.QualifyingProperties;
import tr.gov.norverix.uekae.esya.api.xmlsignature.resolver.Resolver;

public class XMLSignature {
    private static final String DS = javax.xml.crypto.dsig.XMLSignature.XMLNS;
    private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
    private static final String XADES141 = "http://uri.etsi.org/01903/v1.4.1#";
    private static final XMLSignatureFactory FACTORY = XMLSignatureFactory.getInstance("DOM");
    private static final DatatypeFactory DATATYPES;

    static {
        try {
            DATATYPES = DatatypeFactory.newInstance();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Context mContext;
    private Element mElement;
    private final String mId;
    private final List<Reference> mReferences = new ArrayList<>();
    private final List<String> mMimeTypes = new ArrayList<>();
    private SignatureMethod mSignatureMethod = SignatureMethod.RSA_SHA256;
    private Calendar mSigningTime;
    private String mPolicyOid;
    private String mPolicyDescription;
    private String mPolicyUri;
    private ECertificate mCertificate;

    /**
     * A new, empty ds:Signature element in the context's document (a new document when the context has none).
     * The caller places it where the enveloped signature goes; aWrapped makes it the document's root instead.
     */
    public XMLSignature(Context aContext, boolean aWrapped) {
        mContext = aContext;
        if (aContext.getDocument() == null) {
            try {
                aContext.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        mId = newId("Signature");
        mElement = aContext.getDocument().createElementNS(DS, "ds:Signature");
        mElement.setAttribute("Id", mId);
        if (aWrapped) {
            aContext.getDocument().appendChild(mElement);
        }
    }

    private XMLSignature(Context aContext, Element aElement) {
        mContext = aContext;
        mElement = aElement;
        mId = aElement.getAttribute("Id");
    }

    /** The first ds:Signature of an XML document; XMLSignatureException when the bytes are no XML or hold none. */
    public static XMLSignature parse(Document aDocument, Context aContext) throws XMLSignatureException {
        org.w3c.dom.Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            document = factory.newDocumentBuilder().parse(aDocument.getStream());
        } catch (Exception e) {
            throw new XMLSignatureException("XML belgesi okunamadı: " + e.getMessage(), e);
        }
        Element signature = (Element) document.getElementsByTagNameNS(DS, "Signature").item(0);
        if (signature == null) {
            throw new XMLSignatureException("Belgede XML imzası (ds:Signature) yok.");
        }
        return new XMLSignature(aContext, signature);
    }

    public Element getElement() {
        return mElement;
    }

    public org.w3c.dom.Document getDocument() {
        return mElement.getOwnerDocument();
    }

    /** A reference to sign. aEmbed (putting the data into the signature) is not offered. */
    public void addDocument(String aURI, String aMimeType, Transforms aTransforms, DigestMethod aDigestMethod, boolean aEmbed)
            throws XMLSignatureException {
        if (aEmbed) {
            throw new XMLSignatureException("Belgeyi imzanın içine gömme desteklenmiyor.");
        }
        try {
            List<javax.xml.crypto.dsig.Transform> transforms = new ArrayList<>();
            for (Transform transform : aTransforms == null ? new ArrayList<Transform>() : aTransforms.getTransforms()) {
                transforms.add(FACTORY.newTransform(transform.getAlgorithm(), (TransformParameterSpec) null));
            }
            mReferences.add(FACTORY.newReference(aURI, FACTORY.newDigestMethod(aDigestMethod.getUrl(), null), transforms,
                    null, mId + "-Reference-" + (mReferences.size() + 1)));
            mMimeTypes.add(aMimeType);
        } catch (Exception e) {
            throw new XMLSignatureException("Referans oluşturulamadı: " + e.getMessage(), e);
        }
    }

    public void setSignatureMethod(SignatureMethod aSignatureMethod) {
        mSignatureMethod = aSignatureMethod;
    }

    public void setSigningTime(Calendar aSigningTime) {
        mSigningTime = aSigningTime;
    }

    /** A signature policy (EPES); its document is read through the context's resolvers as "urn:oid:...". */
    public void setPolicyIdentifier(int[] aOid, String aDescription, String aURI) {
        StringBuilder oid = new StringBuilder();
        for (int arc : aOid) {
            oid.append(oid.length() == 0 ? "" : ".").append(arc);
        }
        mPolicyOid = oid.toString();
        mPolicyDescription = aDescription;
        mPolicyUri = aURI;
    }

    public void addKeyInfo(ECertificate aCertificate) {
        mCertificate = aCertificate;
    }

    /** Signs in place of the ds:Signature element: the references, the SignedProperties, ds:KeyInfo. */
    public void sign(BaseSigner aSigner) throws XMLSignatureException {
        SignatureAlg signerAlgorithm = SignatureAlg.fromName(aSigner.getSignatureAlgorithmStr());
        if (mCertificate == null || mReferences.isEmpty()) {
            throw new XMLSignatureException("İmzalamadan önce sertifika (addKeyInfo) ve belge (addDocument) eklenmeli.");
        }
        if (signerAlgorithm != null && signerAlgorithm != mSignatureMethod.getAlgorithm()) {
            throw new XMLSignatureException("İmza yöntemi " + mSignatureMethod + " imzalayıcının algoritmasıyla ("
                    + aSigner.getSignatureAlgorithmStr() + ") uyuşmuyor.");
        }
        Node parent = mElement.getParentNode();
        if (parent == null) {
            throw new XMLSignatureException("İmza elemanı belgeye eklenmemiş.");
        }
        Node next = mElement.getNextSibling();
        org.w3c.dom.Document document = mElement.getOwnerDocument();
        Element properties = document.createElementNS(XADES, "xades:QualifyingProperties");
        properties.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:xades", XADES);
        properties.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:ds", DS);
        properties.setAttribute("Target", "#" + mId);
        Element signedProperties = signedProperties(properties);
        try {
            List<Reference> references = new ArrayList<>(mReferences);
            references.add(FACTORY.newReference("#" + signedProperties.getAttribute("Id"),
                    FACTORY.newDigestMethod(digestMethod().getUrl(), null),
                    List.of(FACTORY.newTransform(canonicalization(), (TransformParameterSpec) null)),
                    "http://uri.etsi.org/01903#SignedProperties", null));
            KeyInfoFactory keyInfos = FACTORY.getKeyInfoFactory();
            KeyInfo keyInfo = keyInfos.newKeyInfo(List.of(keyInfos.newX509Data(List.of(mCertificate.asX509Certificate()))),
                    mId + "-KeyInfo");
            SignedInfo signedInfo = FACTORY.newSignedInfo(
                    FACTORY.newCanonicalizationMethod(canonicalization(), (C14NMethodParameterSpec) null),
                    FACTORY.newSignatureMethod(mSignatureMethod.getUrl(), null), references, mId + "-SignedInfo");
            javax.xml.crypto.dsig.XMLSignature signature = FACTORY.newXMLSignature(signedInfo, keyInfo,
                    List.of(FACTORY.newXMLObject(List.of(new DOMStructure(properties)), mId + "-Object", null, null)),
                    mId, mId + "-SignatureValue");
            BaseSignerProvider.SignerKey key = new BaseSignerProvider.SignerKey(aSigner, mCertificate);
            parent.removeChild(mElement);
            DOMSignContext context = next == null ? new DOMSignContext(key, parent) : new DOMSignContext(key, parent, next);
            context.setDefaultNamespacePrefix("ds");
            context.setProperty("org.jcp.xml.dsig.internal.dom.SignatureProvider", new BaseSignerProvider());
            context.setIdAttributeNS(signedProperties, null, "Id");
            signature.sign(context);
            mElement = (Element) (next == null ? parent.getLastChild() : next.getPreviousSibling());
        } catch (Exception e) {
            throw new XMLSignatureException("XML imzası atılamadı: " + e.getMessage(), e);
        }
    }

    private Element signedProperties(Element aProperties) throws XMLSignatureException {
        Element signedProperties = add(aProperties, "xades:SignedProperties");
        signedProperties.setAttribute("Id", mId + "-SignedProperties");
        Element signatureProperties = add(signedProperties, "xades:SignedSignatureProperties");
        if (mSigningTime != null) {
            GregorianCalendar time = new GregorianCalendar(mSigningTime.getTimeZone());
            time.setTime(mSigningTime.getTime());
            add(signatureProperties, "xades:SigningTime").setTextContent(
                    DATATYPES.newXMLGregorianCalendar(time).toXMLFormat());
        }
        Element cert = add(add(signatureProperties, "xades:SigningCertificate"), "xades:Cert");
        digest(add(cert, "xades:CertDigest"), mCertificate.getEncoded());
        Element issuerSerial = add(cert, "xades:IssuerSerial");
        add(issuerSerial, "ds:X509IssuerName").setTextContent(
                mCertificate.asX509Certificate().getIssuerX500Principal().getName());
        add(issuerSerial, "ds:X509SerialNumber").setTextContent(mCertificate.getSerialNumber().toString());
        if (mPolicyOid != null) {
            byte[] policy;
            try {
                policy = Resolver.resolve("urn:oid:" + mPolicyOid, mContext).getStream().readAllBytes();
            } catch (IOException e) {
                throw new XMLSignatureException("İmza politikası belgesi okunamadı: " + e.getMessage(), e);
            }
            Element policyId = add(add(signatureProperties, "xades:SignaturePolicyIdentifier"), "xades:SignaturePolicyId");
            Element sigPolicyId = add(policyId, "xades:SigPolicyId");
            Element identifier = add(sigPolicyId, "xades:Identifier");
            identifier.setAttribute("Qualifier", "OIDAsURN");
            identifier.setTextContent("urn:oid:" + mPolicyOid);
            add(sigPolicyId, "xades:Description").setTextContent(mPolicyDescription);
            digest(add(policyId, "xades:SigPolicyHash"), policy);
            if (mPolicyUri != null) {
                add(add(add(policyId, "xades:SigPolicyQualifiers"), "xades:SigPolicyQualifier"), "xades:SPURI")
                        .setTextContent(mPolicyUri);
            }
        }
        Element dataObjects = add(signedProperties, "xades:SignedDataObjectProperties");
        for (int i = 0; i < mReferences.size(); i++) {
            Element format = add(dataObjects, "xades:DataObjectFormat");
            format.setAttribute("ObjectReference", "#" + mReferences.get(i).getId());
            add(format, "xades:MimeType").setTextContent(mMimeTypes.get(i));
        }
        return signedProperties;
    }

    /** ES_T, ES_XL (and its types) and ES_A are added over the signature; BES and EPES need nothing. */
    public void upgrade(SignatureType aType) throws XMLSignatureException {
        switch (aType) {
            case ES_BES:
            case ES_EPES:
                return;
            case ES_T:
                addSignatureTimeStamp();
                return;
            case ES_XL:
            case ES_XL_Type1:
            case ES_XL_Type2:
                addSignatureTimeStamp();
                addValues();
                return;
            case ES_A:
                addArchiveTimeStamp();
                return;
            default:
                throw new XMLSignatureException(aType + " XAdES için desteklenmiyor (ES_BES, ES_EPES, ES_T, ES_XL, ES_A).");
        }
    }

    /** A new archive time stamp; the signature time stamp and the validation values are added first when missing. */
    public void addArchiveTimeStamp() throws XMLSignatureException {
        addSignatureTimeStamp();
        addValues();
        DOMValidateContext context = validateContext(getSigningCertificate());
        byte[] input = archiveInput(referencedData(context, unmarshal(context)), null, canonicalization());
        Element stamp = add(unsignedSignatureProperties(), "xades141:ArchiveTimeStamp");
        stamp.setAttribute("Id", newId("ArchiveTimeStamp"));
        timeStamp(stamp, input);
    }

    public QualifyingProperties getQualifyingProperties() {
        return new QualifyingProperties(first(mElement, XADES, "QualifyingProperties"));
    }

    /** The certificate in ds:KeyInfo. */
    public ECertificate getSigningCertificate() throws XMLSignatureException {
        Element certificate = first(first(mElement, DS, "KeyInfo"), DS, "X509Certificate");
        if (certificate == null) {
            throw new XMLSignatureException("İmzada imzacı sertifikası (ds:KeyInfo/ds:X509Certificate) yok.");
        }
        try {
            return new ECertificate(decode(certificate));
        } catch (ESYAException e) {
            throw new XMLSignatureException(e.getMessage(), e);
        }
    }

    /**
     * The signature value and every reference (the XML Digital Signature API's core validation), the signing
     * certificate's digest, the signature policy's digest, each time stamp, and the signer's certificate under the
     * validation policy at the time of the first signature time stamp (else now).
     */
    public ValidationResult verify() throws XMLSignatureException {
        List<String> report = new ArrayList<>();
        int[] severity = {0};
        ECertificate certificate = getSigningCertificate();
        report.add("İmzacı: " + certificate.getSubject().stringValue());
        DOMValidateContext context = validateContext(certificate);
        javax.xml.crypto.dsig.XMLSignature signature = unmarshal(context);
        try {
            check(report, severity, signature.getSignatureValue().validate(context), "İmza değeri");
            for (Object reference : signature.getSignedInfo().getReferences()) {
                check(report, severity, ((Reference) reference).validate(context),
                        "Referans \"" + ((Reference) reference).getURI() + "\" özeti");
            }
        } catch (javax.xml.crypto.dsig.XMLSignatureException e) {
            check(report, severity, false, "İmza doğrulanamadı: " + e.getMessage());
        }
        Element certDigest = first(first(mElement, XADES, "SigningCertificate"), XADES, "CertDigest");
        check(report, severity, certDigest != null && digestMatches(certDigest, certificate.getEncoded()),
                "İmzacı sertifikasının özeti (SigningCertificate)");
        Element policyHash = first(mElement, XADES, "SigPolicyHash");
        if (policyHash != null) {
            String policy = first(mElement, XADES, "Identifier").getTextContent().trim();
            try {
                check(report, severity, digestMatches(policyHash,
                        Resolver.resolve(policy, mContext).getStream().readAllBytes()), "İmza politikası özeti");
            } catch (XMLSignatureException | IOException e) {
                report.add("EKSİK: imza politikası belgesi okunamadı: " + policy);
                severity[0] = Math.max(severity[0], 1);
            }
        }
        Date time = null;
        Element properties = first(mElement, XADES, "UnsignedSignatureProperties");
        for (Element stamp : children(properties, XADES, "SignatureTimeStamp")) {
            try {
                Date stampTime = XAdESSupport.checkTimeStamp(token(stamp),
                        XAdESSupport.canonicalize(List.of(first(mElement, DS, "SignatureValue")), canonicalization(stamp)));
                time = time == null || stampTime.before(time) ? stampTime : time;
                check(report, severity, true, "İmza zaman damgası (" + stampTime + ")");
            } catch (XMLSignatureException e) {
                check(report, severity, false, "İmza zaman damgası: " + e.getMessage());
            }
        }
        List<Element> archiveStamps = children(properties, XADES141, "ArchiveTimeStamp");
        byte[] referencedData = archiveStamps.isEmpty() ? null : referencedData(context, signature);
        for (Element stamp : archiveStamps) {
            try {
                Date stampTime = XAdESSupport.checkTimeStamp(token(stamp),
                        archiveInput(referencedData, stamp, canonicalization(stamp)));
                check(report, severity, true, "Arşiv zaman damgası (" + stampTime + ")");
            } catch (XMLSignatureException e) {
                check(report, severity, false, "Arşiv zaman damgası: " + e.getMessage());
            }
        }
        Config config = mContext.getConfig();
        if (config == null || config.getValidationConfig().isValidateCertificate()) {
            try {
                CertificateStatusInfo status = validateCertificate(certificate, time == null ? new Date() : time);
                check(report, severity, status.getCertificateStatus() == CertificateStatus.VALID,
                        "İmzacı sertifikası: " + status.getDetailedMessage());
            } catch (XMLSignatureException e) {
                report.add("EKSİK: " + e.getMessage());
                severity[0] = Math.max(severity[0], 1);
            }
        }
        ValidationResultType type = severity[0] == 0 ? ValidationResultType.VALID
                : severity[0] == 1 ? ValidationResultType.INCOMPLETE : ValidationResultType.INVALID;
        return new ValidationResult(type, report);
    }

    private static void check(List<String> aReport, int[] aSeverity, boolean aPassed, String aWhat) {
        aReport.add((aPassed ? "GEÇERLİ: " : "GEÇERSİZ: ") + aWhat);
        if (!aPassed) {
            aSeverity[0] = 2;
        }
    }

    private void addSignatureTimeStamp() throws XMLSignatureException {
        Element properties = unsignedSignatureProperties();
        if (children(properties, XADES, "SignatureTimeStamp").isEmpty()) {
            byte[] input = XAdESSupport.canonicalize(List.of(first(mElement, DS, "SignatureValue")), canonicalization());
            Element stamp = add(properties, "xades:SignatureTimeStamp");
            stamp.setAttribute("Id", newId("SignatureTimeStamp"));
            timeStamp(stamp, input);
        }
    }

    /** CertificateValues and RevocationValues: the paths and CRLs of the signer's and the time stamps' certificates. */
    private void addValues() throws XMLSignatureException {
        Element properties = unsignedSignatureProperties();
        if (!children(properties, XADES, "CertificateValues").isEmpty()) {
            return;
        }
        Set<String> certificates = new LinkedHashSet<>();
        Set<String> crls = new LinkedHashSet<>();
        collect(getSigningCertificate(), false, certificates, crls);
        for (Element stamp : children(properties, XADES, "SignatureTimeStamp")) {
            collect(XAdESSupport.timeStampCertificate(token(stamp)), true, certificates, crls);
        }
        Element values = add(properties, "xades:CertificateValues");
        values.setAttribute("Id", newId("CertificateValues"));
        for (String certificate : certificates) {
            add(values, "xades:EncapsulatedX509Certificate").setTextContent(certificate);
        }
        Element revocation = add(properties, "xades:RevocationValues");
        revocation.setAttribute("Id", newId("RevocationValues"));
        Element crlValues = crls.isEmpty() ? null : add(revocation, "xades:CRLValues");
        for (String crl : crls) {
            add(crlValues, "xades:EncapsulatedCRLValue").setTextContent(crl);
        }
    }

    private void collect(ECertificate aCertificate, boolean aWithItself, Set<String> aCertificates, Set<String> aCrls)
            throws XMLSignatureException {
        CertificateStatusInfo status = validateCertificate(aCertificate, new Date());
        if (status.getCertificateStatus() != CertificateStatus.VALID) {
            throw new XMLSignatureException("Sertifika geçerli değil, uzun dönemli imza yapılamaz: "
                    + aCertificate.getSubject().stringValue() + ": " + status.getDetailedMessage());
        }
        for (ECertificate certificate : status.getCertificatePath()) {
            if (aWithItself || !certificate.equals(aCertificate)) {
                aCertificates.add(Base64.getEncoder().encodeToString(certificate.getEncoded()));
            }
        }
        for (ECRL crl : status.getCRLs()) {
            aCrls.add(Base64.getEncoder().encodeToString(crl.getEncoded()));
        }
    }

    private CertificateStatusInfo validateCertificate(ECertificate aCertificate, Date aTime) throws XMLSignatureException {
        Config config = mContext.getConfig();
        CertValidationPolicies policies = config == null ? null : config.getValidationConfig().getCertValidationPolicies();
        if (policies == null) {
            throw new XMLSignatureException("Sertifika doğrulama politikası verilmemiş.");
        }
        try {
            ValidationSystem system = CertificateValidation.createValidationSystem(policies.getPolicy(
                    (aCertificate.isMaliMuhurCertificate() ? CertValidationPolicies.CertificateType.MaliMuhurCertificate
                            : CertValidationPolicies.CertificateType.DEFAULT).name()));
            Calendar time = Calendar.getInstance();
            time.setTime(aTime);
            system.setBaseValidationTime(time);
            return CertificateValidation.validateCertificate(system, aCertificate);
        } catch (ESYAException e) {
            throw new XMLSignatureException("Sertifika doğrulanamadı: " + e.getMessage(), e);
        }
    }

    /** The referenced data as digested (the digest inputs of every ds:Reference, in order). */
    private static byte[] referencedData(DOMValidateContext aContext, javax.xml.crypto.dsig.XMLSignature aSignature)
            throws XMLSignatureException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Object reference : aSignature.getSignedInfo().getReferences()) {
                ((Reference) reference).validate(aContext);
                out.write(((Reference) reference).getDigestInputStream().readAllBytes());
            }
        } catch (javax.xml.crypto.dsig.XMLSignatureException | IOException e) {
            throw new XMLSignatureException("İmzalanan veri okunamadı: " + e.getMessage(), e);
        }
        return out.toByteArray();
    }

    /**
     * The input of an archive time stamp (XAdES v1.4.1): the referenced data, then the canonical SignedInfo,
     * SignatureValue, KeyInfo, the unsigned signature properties before aBefore (all when null) and the other
     * ds:Object elements.
     */
    private byte[] archiveInput(byte[] aReferencedData, Element aBefore, String aCanonicalization)
            throws XMLSignatureException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(aReferencedData);
        List<Element> parts = new ArrayList<>(children(mElement, DS, "SignedInfo"));
        parts.addAll(children(mElement, DS, "SignatureValue"));
        parts.addAll(children(mElement, DS, "KeyInfo"));
        for (Element property : children(unsignedSignatureProperties(), null, null)) {
            if (property == aBefore) {
                break;
            }
            parts.add(property);
        }
        for (Element object : children(mElement, DS, "Object")) {
            if (first(object, XADES, "QualifyingProperties") == null) {
                parts.add(object);
            }
        }
        out.writeBytes(XAdESSupport.canonicalize(parts, aCanonicalization));
        return out.toByteArray();
    }

    private void timeStamp(Element aStamp, byte[] aInput) throws XMLSignatureException {
        Config config = mContext.getConfig();
        byte[] token = XAdESSupport.timeStamp(aInput, config == null ? null : config.getTimestampConfig());
        add(aStamp, "ds:CanonicalizationMethod").setAttribute("Algorithm", canonicalization());
        add(aStamp, "xades:EncapsulatedTimeStamp").setTextContent(Base64.getEncoder().encodeToString(token));
    }

    private static byte[] token(Element aStamp) {
        return decode(first(aStamp, XADES, "EncapsulatedTimeStamp"));
    }

    private static String canonicalization(Element aStamp) {
        Element method = first(aStamp, DS, "CanonicalizationMethod");
        return method == null ? CanonicalizationMethod.INCLUSIVE : method.getAttribute("Algorithm");
    }

    private String canonicalization() {
        return mContext.getConfig() == null ? CanonicalizationMethod.INCLUSIVE : mContext.getConfig().getCanonicalization();
    }

    private DigestMethod digestMethod() {
        return mContext.getConfig() == null ? DigestMethod.SHA_256 : mContext.getConfig().getDigestMethod();
    }

    private Element unsignedSignatureProperties() throws XMLSignatureException {
        Element properties = first(mElement, XADES, "QualifyingProperties");
        if (properties == null) {
            throw new XMLSignatureException("İmzada XAdES nitelikleri (xades:QualifyingProperties) yok.");
        }
        Element unsigned = first(properties, XADES, "UnsignedSignatureProperties");
        if (unsigned == null) {
            Element unsignedProperties = first(properties, XADES, "UnsignedProperties");
            unsigned = add(unsignedProperties == null ? add(properties, "xades:UnsignedProperties") : unsignedProperties,
                    "xades:UnsignedSignatureProperties");
        }
        return unsigned;
    }

    private DOMValidateContext validateContext(ECertificate aCertificate) {
        DOMValidateContext context = new DOMValidateContext(aCertificate.asX509Certificate().getPublicKey(), mElement);
        context.setProperty("javax.xml.crypto.dsig.cacheReference", Boolean.TRUE);
        NodeList elements = mElement.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            if (((Element) elements.item(i)).hasAttribute("Id")) {
                context.setIdAttributeNS((Element) elements.item(i), null, "Id");
            }
        }
        return context;
    }

    private static javax.xml.crypto.dsig.XMLSignature unmarshal(DOMValidateContext aContext) throws XMLSignatureException {
        try {
            return FACTORY.unmarshalXMLSignature(aContext);
        } catch (MarshalException e) {
            throw new XMLSignatureException("XML imzası çözülemedi: " + e.getMessage(), e);
        }
    }

    /** ds:DigestMethod and ds:DigestValue of aData into aParent. */
    private void digest(Element aParent, byte[] aData) throws XMLSignatureException {
        add(aParent, "ds:DigestMethod").setAttribute("Algorithm", digestMethod().getUrl());
        add(aParent, "ds:DigestValue").setTextContent(Base64.getEncoder().encodeToString(
                XAdESSupport.digest(aData, digestMethod().getAlgorithm())));
    }

    private static boolean digestMatches(Element aParent, byte[] aData) {
        DigestMethod method = DigestMethod.fromUrl(first(aParent, DS, "DigestMethod").getAttribute("Algorithm"));
        try {
            return method != null && Arrays.equals(decode(first(aParent, DS, "DigestValue")),
                    XAdESSupport.digest(aData, method.getAlgorithm()));
        } catch (XMLSignatureException e) {
            return false;
        }
    }

    private static byte[] decode(Element aElement) {
        return Base64.getMimeDecoder().decode(aElement.getTextContent().trim());
    }

    /** A new child element; "ds:", "xades:" and "xades141:" names get their namespaces, declared when not in scope. */
    private static Element add(Element aParent, String aName) {
        String prefix = aName.substring(0, aName.indexOf(':'));
        String namespace = "ds".equals(prefix) ? DS : "xades".equals(prefix) ? XADES : XADES141;
        Element element = aParent.getOwnerDocument().createElementNS(namespace, aName);
        if (!namespace.equals(aParent.lookupNamespaceURI(prefix))) {
            element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:" + prefix, namespace);
        }
        aParent.appendChild(element);
        return element;
    }

    private static Element first(Element aRoot, String aNamespace, String aName) {
        return aRoot == null ? null : (Element) aRoot.getElementsByTagNameNS(aNamespace, aName).item(0);
    }

    /** The child elements of aParent with that name (all when aName is null). */
    private static List<Element> children(Element aParent, String aNamespace, String aName) {
        List<Element> children = new ArrayList<>();
        for (Node node = aParent == null ? null : aParent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (aName == null
                    || aName.equals(node.getLocalName()) && aNamespace.equals(node.getNamespaceURI()))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private String newId(String aName) {
        return (mId == null ? "" : mId + "-") + aName + "-" + UUID.randomUUID().toString().substring(0, 8);
    }
}
