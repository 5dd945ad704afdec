/*
 * Builds a CAdES signature step by step with the smart card's signer and writes the DER-encoded
 * ContentInfo to a file. sign() takes the card certificate, PIN, timestamp settings and signature
 * settings from the SignatureModule and SmartCardManager singletons. It then fills one parameter
 * map, and each attribute object reads that map when its setValue() runs. Because attributes look
 * up values that earlier steps placed in the map, the calls must keep their order: signed
 * attributes, then the signature, then the signature timestamp, then reference and value
 * attributes, and the archive timestamp last. main never calls sign(); it only prints a string
 * array read reflectively from EST.
 */
package tr.gov.quabeto.kep.signature.norverix.cades;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.signature.SmartCardManager;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.asn.cms.ECertificateChoices;
import tr.gov.norverix.uekae.esya.api.asn.cms.ECertificateSet;
import tr.gov.norverix.uekae.esya.api.asn.cms.EContentInfo;
import tr.gov.norverix.uekae.esya.api.asn.cms.EEncapsulatedContentInfo;
import tr.gov.norverix.uekae.esya.api.asn.cms.EIssuerAndSerialNumber;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignedData;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerIdentifier;
import tr.gov.norverix.uekae.esya.api.asn.cms.ESignerInfo;
import tr.gov.norverix.uekae.esya.api.asn.pkixtsp.ETimeStampToken;
import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.norverix.uekae.esya.api.asn.x509.EAlgorithmIdentifier;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.certificate.validation.check.certificate.CertificateStatusInfo;
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AllEParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CertValuesAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CompleteCertRefAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CompleteRevRefAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ContentTypeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.MessageDigestAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.RevocationValuesAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignaturePolicyIdentifierAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignatureTimeStampAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningCertificateV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.EST;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.crypto.alg.SignatureAlg;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.asn.cms.CertificateSet;
import tr.gov.norverix.uekae.esya.asn.cms.ContentInfo;
import tr.gov.norverix.uekae.esya.asn.cms.SignedData;
import tr.gov.norverix.uekae.esya.asn.cms.SignerIdentifier;
import tr.gov.norverix.uekae.esya.asn.cms.SignerInfo;
import tr.gov.norverix.uekae.esya.asn.cms._cmsValues;

/**
 * getPolicy(), called in sign(), is not declared here and so comes from AbstractNorverixConfig.
 */
public class NorverixCades extends AbstractNorverixConfig {

    /**
     * Hands the API config straight to the base constructor; its failures surface as the declared
     * FileNotFoundException or ESYAException.
     */
    public NorverixCades(KepNorverixApiConfig kepNorverixApiConfig) throws FileNotFoundException, ESYAException {
        super(kepNorverixApiConfig);
    }

    /**
     * Writes no output until the last statement, so a failure at the card, in validation, at the
     * timestamp server or during encoding leaves no file behind.
     */
    public void sign() throws ESYAException, IOException, CMSSignatureException {

        // These are JVM-wide system properties, so later plain-HTTP connections made through
        // Java's standard handlers anywhere in the process use this proxy, not only the timestamp
        // and revocation requests below.
        System.getProperties().put("http.proxyHost", "proxy.example");
        System.getProperties().put("http.proxyPort", "3128");

        // This one certificate feeds validation, the certificate set, the signing-certificate
        // attribute and the signer identifier, so all of them refer to the same card certificate.
        ECertificate signerCert = SmartCardManager.getInstance().getSignatureCertificate(true, false);

        // The signer is bound to signerCert and unlocked with the configured PIN; it produces the
        // signature value over the signed attributes further down.
        BaseSigner signer = SmartCardManager.getInstance().getSigner(SignatureModule.getInstance().getKepSignatureConfig().pin(), signerCert);

        KepSignatureConfig signatureConfig = SignatureModule.getInstance().getKepSignatureConfig();

        //Content data
        ISignable contentToBeSigned = new SignableByteArray("".getBytes());

        //Timestamp parameters
        KepSignatureTimestampConfig kepSignatureTimestampConfig = SignatureModule.getInstance().getTimestampConfig();
        // The timestamp request's digest algorithm is looked up by name from config, independently
        // of digAlg below, so the two may differ.
        TSSettings tssParams = new TSSettings(kepSignatureTimestampConfig.host(), kepSignatureTimestampConfig.customer(), kepSignatureTimestampConfig.customerPassword(), DigestAlg.fromName(kepSignatureTimestampConfig.hashAlg()));

        //Digest and signature algorithm: those the card's signer signs with
        DigestAlg digAlg = SignatureAlg.fromName(signer.getSignatureAlgorithmStr()).getDigestAlg();
        // The same identifier goes into both SignedData and SignerInfo, and it must match the
        // algorithm MessageDigestAttr uses through P_DIGEST_ALGORITHM.
        EAlgorithmIdentifier digestAlgId = digAlg.toAlgorithmIdentifier();
        SignatureAlg sigAlg = SignatureAlg.fromName(signer.getSignatureAlgorithmStr());
        EAlgorithmIdentifier signAlgId = sigAlg.toAlgorithmIdentifier(null);
        // id-data is used both for the ContentTypeAttr value and for the encapsulated content
        // type, keeping the two consistent.
        Asn1ObjectIdentifier contentType = AttributeOIDs.id_data;

        //Signing time attribute
        final Calendar signingTime = Calendar.getInstance();

        // Shared by every attribute built below; P_SIGNER_INFO, P_CERTIFICATE_REVOCATION_LIST and
        // P_SIGNED_DATA are added later, each just before the first attribute that needs it.
        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put(AllEParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, signatureConfig.validateCertBeforeSigning());
        paramsMap.put(AllEParameters.P_FORCE_STRICT_REFERENCE_USE, signatureConfig.forceStrictReferenceUse());
        paramsMap.put(AllEParameters.P_VALIDATE_TIMESTAMP_WHILE_SIGNING, signatureConfig.validateTimestamp());
        // The same Calendar instance goes to the map and to SigningTimeAttr, so both see an
        // identical signing time.
        paramsMap.put(AllEParameters.P_SIGNING_TIME, signingTime);
        paramsMap.put(AllEParameters.P_SIGNING_CERTIFICATE, signerCert);
        paramsMap.put(AllEParameters.P_CONTENT_TYPE, contentType);//data

        // Params necessary to get certificate statuses
        ValidationPolicy vp = getPolicy();
        CertValidationPolicies vps = new CertValidationPolicies();
        // Both the single policy and a registry holding it go into the map, the registry entry
        // keyed by null.
        vps.register(null, vp);
        paramsMap.put(AllEParameters.P_CERT_VALIDATION_POLICY, vp);
        paramsMap.put(AllEParameters.P_CERT_VALIDATION_POLICIES, vps);

        // MessageDigestAttr digests this content when its value is computed.
        paramsMap.put(AllEParameters.P_CONTENT, contentToBeSigned);

        //Params for TimeStamp
        paramsMap.put(AllEParameters.P_TSS_INFO, tssParams);
        paramsMap.put(AllEParameters.P_DIGEST_ALGORITHM, digAlg);
        paramsMap.put(AllEParameters.P_IGNORE_GRACE, false);
        // The l suffix makes 60 * 60 * 24 a long, so the map holds a Long 86400 rather than an
        // Integer; read as seconds, that is one day.
        paramsMap.put(AllEParameters.P_GRACE_PERIOD, 60 * 60 * 24l);

        //Validate certificate
        CertRevocationInfoFinder certRevocationInfoFinder = new CertRevocationInfoFinder(true);
        // Validates the signer chain at the current time, before anything is signed;
        // getCertRevRefs then extracts the certificate and revocation entries that later feed the
        // ES-C attributes.
        CertificateStatusInfo certificateStatusInfo = certRevocationInfoFinder.validateCertificate(signerCert, paramsMap, Calendar.getInstance());
        List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfoList = certRevocationInfoFinder.getCertRevRefs(certificateStatusInfo);


        //Put SignedData
        ESignedData signedData = new ESignedData(new SignedData());

        //set version
        signedData.setVersion(1);

        // Set digest algorithm
        signedData.addDigestAlgorithmIdentifier(digestAlgId);

        //Set certificate set
        ECertificateSet esCertSet = new ECertificateSet(new CertificateSet());
        // Only the signer certificate is placed in the certificates field; the rest of the chain
        // enters later through CertValuesAttr.
        ECertificateChoices esCertChoices = new ECertificateChoices(signerCert);
        esCertSet.addCertificateChoices(esCertChoices);
        signedData.setCertificateSet(esCertSet);

        // Set encapsulated content
        Asn1OctetString content = new Asn1OctetString(contentToBeSigned.getContentData());
        // The content is embedded in the signature, so the result is an attached signature.
        EEncapsulatedContentInfo eContentInfo = new EEncapsulatedContentInfo(contentType, content);
        signedData.setEncapsulatedContentInfo(eContentInfo);

        // Put signed attributes
        // Add content type attribute
        ContentTypeAttr contentTypeAttr = new ContentTypeAttr();
        contentTypeAttr.setParameters(paramsMap);
        // setValue() builds the attribute from what the map holds at this moment, so every
        // parameter it needs must already be present.
        contentTypeAttr.setValue();

        // Add message digest attribute
        MessageDigestAttr messageDigestAttr = new MessageDigestAttr();
        messageDigestAttr.setParameters(paramsMap);
        // The digest is computed from P_CONTENT using P_DIGEST_ALGORITHM.
        messageDigestAttr.setValue();

        // Add signing time attribute
        SigningTimeAttr signingTimeAttr = new SigningTimeAttr(signingTime);
        signingTimeAttr.setParameters(paramsMap);
        signingTimeAttr.setValue();

        // Add signing certificate V2 attribute
        SigningCertificateV2Attr signingCertV2Attr = new SigningCertificateV2Attr();
        signingCertV2Attr.setParameters(paramsMap);
        signingCertV2Attr.setValue();

        // Add signature policy identifier attribute
        SignaturePolicyIdentifierAttr sigPolAttr = new SignaturePolicyIdentifierAttr(TurkishESigProfile.P4_1);
        sigPolAttr.setParameters(paramsMap);
        // The P4_1 profile from TurkishESigProfile determines which policy identifier is written.
        sigPolAttr.setValue();

        // Create and set signer info
        ESignerInfo esSignerInfo = new ESignerInfo(new SignerInfo());
        // Version 1 is the CMS value for a SignerInfo whose sid is issuerAndSerialNumber, which is
        // what gets set after signing.
        esSignerInfo.setVersion(1);
        // All signed attributes must be added before signing; any change to them after the sign
        // call invalidates the signature value.
        esSignerInfo.addSignedAttribute(contentTypeAttr.getAttribute());
        esSignerInfo.addSignedAttribute(messageDigestAttr.getAttribute());
        esSignerInfo.addSignedAttribute(signingTimeAttr.getAttribute());
        esSignerInfo.addSignedAttribute(signingCertV2Attr.getAttribute());
        esSignerInfo.addSignedAttribute(sigPolAttr.getAttribute());
        esSignerInfo.setDigestAlgorithm(digestAlgId);
        esSignerInfo.setSignatureAlgorithm(signAlgId);

        // SignatureTimeStampAttr reads the signer info from this entry, so it must be in the map
        // before that attribute is built.
        paramsMap.put(AllEParameters.P_SIGNER_INFO, esSignerInfo);

        // Sign and set signature of signer info
        byte[] signatureValue = signer.sign(esSignerInfo.getSignedAttributes().getEncoded());
        // The signature covers the DER encoding of the signed-attribute set, not the raw content;
        // the content is bound only through the message digest attribute.
        esSignerInfo.setSignature(signatureValue);

        // Set signer identifier
        ESignerIdentifier signerId = new ESignerIdentifier(new SignerIdentifier());
        EIssuerAndSerialNumber issuerAndSerial = new EIssuerAndSerialNumber(signerCert);
        signerId.setIssuerAndSerialNumber(issuerAndSerial);
        // The signer identifier is not part of the signed bytes, so setting it after signing does
        // not affect the signature.
        esSignerInfo.setSignerIdentifier(signerId);

        // Add signer info to signed data
        signedData.addSignerInfo(esSignerInfo);


        // Signature Time Stamp (T)
        SignatureTimeStampAttr signatureTimeStampAttr = new SignatureTimeStampAttr();
        signatureTimeStampAttr.setParameters(paramsMap);
        signatureTimeStampAttr.setValue();
        // This attribute is built only after setSignature because the timestamp is taken over the
        // signature value.
        esSignerInfo.addUnsignedAttribute(signatureTimeStampAttr.getAttribute());

        // The first value of the timestamp attribute is parsed as a token so that the TSA
        // certificate can be extracted.
        ETimeStampToken timeStampToken = new ETimeStampToken(signatureTimeStampAttr.getAttribute().getValue(0));
        // Validating the TSA certificate yields its own chain refs, which join the signer's refs
        // for the complete-reference attributes.
        certificateStatusInfo = certRevocationInfoFinder.validateCertificate(timeStampToken.getTSACertificate(), paramsMap, Calendar.getInstance());
        List<CertRevocationInfoFinder.CertRevocationInfo> tsCertRevocationInfoList = certRevocationInfoFinder.getCertRevRefs(certificateStatusInfo);


        // All certificate and revocation refs (ES-C)
        certRevocationInfoList.addAll(tsCertRevocationInfoList);

        // Entries are de-duplicated by certificate issuer and serial number and the first one wins.
        // HashMap values do not keep insertion order.
        Map<String, CertRevocationInfoFinder.CertRevocationInfo> checkRevocationInfoMap = new HashMap<>();
        for (CertRevocationInfoFinder.CertRevocationInfo certRevocationInfo : certRevocationInfoList) {
            // Example: an issuer string "CN=Root" with serial hex "0A" gives the key "CN=Root 0A".
            // A certificate present in both the signer and TSA chains yields the same key, and the
            // signer's entry is kept because addAll placed the signer list first.
            String key = certRevocationInfo.getCertificate().getIssuer().stringValue() + " " + certRevocationInfo.getCertificate().getSerialNumberHex();
            if (!checkRevocationInfoMap.containsKey(key)) {
                checkRevocationInfoMap.put(key, certRevocationInfo);
            }
        }
        // The list follows HashMap iteration order, not the order of certRevocationInfoList.
        List<CertRevocationInfoFinder.CertRevocationInfo> uniqueCertRevocationInfoList = new ArrayList<>(checkRevocationInfoMap.values());


        // The two reference attributes and the two value attributes below all read this
        // deduplicated list.
        paramsMap.put(AllEParameters.P_CERTIFICATE_REVOCATION_LIST, uniqueCertRevocationInfoList);

        // Complete certificate ref unsigned attribute
        CompleteCertRefAttr completeCertRefAttr = new CompleteCertRefAttr();
        completeCertRefAttr.setParameters(paramsMap);
        completeCertRefAttr.setValue();
        // Each unsigned attribute is appended right after it is built, so it exists before the
        // archive timestamp that follows.
        esSignerInfo.addUnsignedAttribute(completeCertRefAttr.getAttribute());

        // Complete revocation ref unsigned attribute
        CompleteRevRefAttr completeRevRefAttr = new CompleteRevRefAttr();
        completeRevRefAttr.setParameters(paramsMap);
        completeRevRefAttr.setValue();
        esSignerInfo.addUnsignedAttribute(completeRevRefAttr.getAttribute());

        // Cert values unsigned attribute
        CertValuesAttr certValuesAttr = new CertValuesAttr();
        certValuesAttr.setParameters(paramsMap);
        certValuesAttr.setValue();
        // Puts the actual certificates of the collected chains into the signature, beside the
        // certificate references added above.
        esSignerInfo.addUnsignedAttribute(certValuesAttr.getAttribute());

        // Rev values unsigned attribute
        RevocationValuesAttr revValuesAttr = new RevocationValuesAttr();
        revValuesAttr.setParameters(paramsMap);
        revValuesAttr.setValue();
        esSignerInfo.addUnsignedAttribute(revValuesAttr.getAttribute());

        //Finally ArchiveTimeStamp
        paramsMap.put(AllEParameters.P_SIGNED_DATA, signedData);
        // Built last because it reads P_SIGNED_DATA and covers the signed data with the unsigned
        // attributes added so far; any attribute added after it would fall outside that timestamp.
        ArchiveTimeStampV2Attr archiveTimeStampV2Attr = new ArchiveTimeStampV2Attr();
        archiveTimeStampV2Attr.setParameters(paramsMap);
        archiveTimeStampV2Attr.setValue();
        esSignerInfo.addUnsignedAttribute(archiveTimeStampV2Attr.getAttribute());

        EContentInfo esContentInfo = new EContentInfo(new ContentInfo());
        // Wraps the encoded SignedData in a ContentInfo tagged id-signedData, the outer CMS
        // structure expected in a .p7s file.
        esContentInfo.setContentType(new Asn1ObjectIdentifier(_cmsValues.id_signedData));
        esContentInfo.setContent(signedData.getEncoded());

        // The only output of sign(); the method returns nothing, so callers get the result only
        // through this file.
        FileUtils.writeFile("C:/Data/Yeni/A.p7s", esContentInfo.getEncoded());

    }

    /**
     * Reads a field of EST through reflection and performs no signing.
     */
    public static void main(String[] args) throws IOException, ESYAException, CMSSignatureException, NoSuchFieldException, IllegalAccessException {

        // Prints the entries of the private static string array "k" in EST
        Field field = EST.class.getDeclaredField("k");
        // setAccessible allows the reflective read below whatever access modifier the field
        // declares.
        field.setAccessible(true);
        // get(null) works only because the field is static; the cast throws ClassCastException if
        // the field holds anything other than a String array.
        String[] eca = (String[]) field.get(null);
        for (String s : eca) {
            System.out.println(s);
        }


    }


}
