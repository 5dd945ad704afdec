/*
 * Builds a CMS SignedData signature by hand, layer by layer. sign first refuses input that already
 * parses as signed data, when the config asks for that check. It then gathers config, timestamp
 * settings, validation policy and content into one parameters map that every attribute object is
 * fed before computing its value. It signs the encoded signed attributes with the supplied
 * BaseSigner and adds unsigned attributes according to the requested signature type. The encoded
 * ContentInfo and, for archive types, the archive timestamp certificate are stored in fields, so
 * the getters return results of the most recent sign call, or null before any call.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import com.objsys.asn1j.runtime.Asn1ObjectIdentifier;
import com.objsys.asn1j.runtime.Asn1OctetString;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.bouncycastle.asn1.smime.SMIMECapability;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.cades.KepCertRevocationInfoFinder;
import tr.gov.quabeto.kep.signature.norverix.mime.SMIMECapabilitiesAttribute;
import tr.gov.quabeto.kep.signature.norverix.mime.SMIMEEncryptionKeyPreferenceAttribute;
import tr.gov.quabeto.kep.signature.norverix.profile.TurkishProfileHelper;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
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
import tr.gov.norverix.uekae.esya.api.certificate.validation.policy.ValidationPolicy;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.CertRevocationInfoFinder;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AllEParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.AttributeOIDs;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CertValuesAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CompleteCertRefAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.CompleteRevRefAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ContentTypeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.MessageDigestAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.RevocationValuesAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignaturePolicyIdentifierAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignatureTimeStampAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningCertificateV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;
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
 * Signer that assembles SignerInfo and SignedData structures directly instead of delegating to a
 * higher-level signature builder, which lets it control attribute order and optional S/MIME
 * attributes.
 */
public class NorverixCoreSigner extends NorverixSigner {

    /**
     * Assigned only when sign runs with TYPE_ESA or TYPE_ESAv2. Other types leave whatever an
     * earlier call stored, or null.
     */
    private ECertificate archiveTimestampCertificate;
    /**
     * When true, sign adds the S/MIME encryption key preference and capabilities attributes as
     * signed attributes.
     */
    private boolean encrypted = false;
    /**
     * Encoded ContentInfo from the last successful sign call. It is returned both by sign and by
     * getBaseSignature.
     */
    protected byte[] baseSignature;


    /**
     * Leaves encrypted false, so no S/MIME attributes are added.
     */
    public NorverixCoreSigner(final KepSignatureConfig kepSignatureConfig,
                             final KepNorverixApiConfig kepNorverixApiConfig,
                             final KepSignatureTimestampConfig kepSignatureTimestampConfig,
                             final KepPdfSignatureConfig kepPdfSignatureConfig) throws FileNotFoundException, ESYAException {
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
    }


    /**
     * Same setup as the four-argument constructor, plus the flag that turns on the S/MIME signed
     * attributes.
     */
    public NorverixCoreSigner (final KepSignatureConfig kepSignatureConfig,
                              final KepNorverixApiConfig kepNorverixApiConfig,
                              final KepSignatureTimestampConfig kepSignatureTimestampConfig,
                              final KepPdfSignatureConfig kepPdfSignatureConfig, boolean encrypted) throws FileNotFoundException, ESYAException {
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
        this.encrypted = encrypted;
    }

    /**
     * Produces an encoded ContentInfo. Signature types are cumulative: BES/EPES stop after the
     * signature, EST adds a signature timestamp, ESC adds complete certificate and revocation
     * references, and any other type also adds certificate and revocation values. ESA and ESAv2
     * further add their archive timestamp. For example, TYPE_ESC gets the timestamp plus two
     * reference attributes and nothing more.
     */
    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, BaseSigner signer, ECertificate certificate, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {

        // The check is optional. With checkSignature off, already-signed input is signed again as
        // plain content.
        if (getKepSignatureConfig().checkSignature()) {
            if (this.isSignedFile(dataToBeSigned)) {
                throw new AlreadySignedDataException(eSignatureType);
            }
        }

        try {
            // The same id-data OID goes into the parameters map and into the encapsulated content
            // info, so the content-type attribute and eContentType agree.
            Asn1ObjectIdentifier contentType = AttributeOIDs.id_data;
            // One Calendar instance serves the parameter map, the signing-time attribute and both
            // revocation lookups, so every part of the signature refers to the same instant.
            Calendar signingTime = Calendar.getInstance();

            // The digest algorithm is derived from the configured signature algorithm rather than
            // configured separately. This keeps the SignerInfo digest, the SignedData digest list
            // and the message digest attribute consistent.
            SignatureAlg signatureAlg = SignatureAlg.fromName(getKepSignatureConfig().signatureAlg());
            EAlgorithmIdentifier signatureAlgorithmIdentifier = signatureAlg.toAlgorithmIdentifier(null);
            DigestAlg digestAlg = signatureAlg.getDigestAlg();
            EAlgorithmIdentifier digestAlgorithmIdentifier = digestAlg.toAlgorithmIdentifier();

            // The timestamp server may use its own hash algorithm from the timestamp config,
            // independent of the signature digest.
            TSSettings tsSettings = new TSSettings(getKepSignatureTimestampConfig().host(), getKepSignatureTimestampConfig().customer(),
                    getKepSignatureTimestampConfig().customerPassword(), DigestAlg.fromName(getKepSignatureTimestampConfig().hashAlg()));

            // This map is handed to every attribute before setValue. Entries put later in this
            // method are present only for attributes built after that point.
            HashMap<String, Object> parameters = new HashMap<String, Object>();
            parameters.put(AllEParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, getKepSignatureConfig().validateCertBeforeSigning());
            parameters.put(AllEParameters.P_FORCE_STRICT_REFERENCE_USE, getKepSignatureConfig().forceStrictReferenceUse());
            parameters.put(AllEParameters.P_VALIDATE_TIMESTAMP_WHILE_SIGNING, getKepSignatureConfig().validateTimestamp());
            parameters.put(AllEParameters.P_GRACE_PERIOD, getKepSignatureConfig().gracePeriod());
            parameters.put(AllEParameters.P_SIGNING_TIME, signingTime);
            parameters.put(AllEParameters.P_SIGNING_CERTIFICATE, certificate);
            parameters.put(AllEParameters.P_CONTENT_TYPE, contentType);
            parameters.put(AllEParameters.P_TSS_INFO, tsSettings);

            ValidationPolicy validationPolicy = this.getPolicy();
            // The policy is registered under a null key and also stored on its own, so both
            // parameter forms are available.
            CertValidationPolicies certValidationPolicies = new CertValidationPolicies();
            certValidationPolicies.register(null, validationPolicy);
            parameters.put(AllEParameters.P_CERT_VALIDATION_POLICY, validationPolicy);
            parameters.put(AllEParameters.P_CERT_VALIDATION_POLICIES, certValidationPolicies);
            parameters.put(AllEParameters.P_CONTENT, dataToBeSigned);
            parameters.put(AllEParameters.P_DIGEST_ALGORITHM, digestAlg);
            parameters.put(AllEParameters.P_IGNORE_GRACE, getKepSignatureConfig().ignoreGrace());
            parameters.put(AllEParameters.P_GRACE_PERIOD, getKepSignatureConfig().gracePeriod());

            List<IAttribute> optionalAttributes = new ArrayList<IAttribute>();

            // The helper may return null. In that case no signature policy identifier is added,
            // and the null profile is also what the later revocation merge receives.
            TurkishESigProfile turkishESigProfile = TurkishProfileHelper.getTurkishESigProfile(getKepSignatureConfig().turkishESigProfile());


            if (turkishESigProfile != null) {
                optionalAttributes.add(new SignaturePolicyIdentifierAttr(turkishESigProfile));
            }

            // Revocation data for the signer certificate is fetched before signing, for every
            // type. It is only used again when the type needs certificate and revocation
            // references.
            List<CertRevocationInfoFinder.CertRevocationInfo> signerCertRevocationInfoList = KepCertRevocationInfoFinder.getCertificateRevocationInfoList(certificate, signingTime, parameters);

            // Signing time is optional here because it is only added as a signed attribute when
            // the config enables it.
            if (getKepSignatureConfig().signingTime()) {
                optionalAttributes.add(new SigningTimeAttr(signingTime));
            }

            // The preference attribute names the signing certificate by issuer and serial number.
            // The capabilities list carries three algorithm OIDs in the order written.
            if(encrypted) {
                optionalAttributes.add(new SMIMEEncryptionKeyPreferenceAttribute(certificate.getIssuer(),certificate.getSerialNumber()));
                optionalAttributes.add(new SMIMECapabilitiesAttribute(Arrays.asList(
                        SMIMECapability.dES_EDE3_CBC.getId(),
                        SMIMECapability.rC2_CBC.getId(),
                        SMIMECapability.dES_CBC.getId()
                )));
            }

            //SIGNEDDATA_START
            ESignedData eSignedData = new ESignedData(new SignedData());
            // Only the signer certificate goes into the certificate set. Chain certificates are
            // not added here.
            eSignedData.setVersion(1);

            eSignedData.addDigestAlgorithmIdentifier(digestAlgorithmIdentifier);

            ECertificateSet eCertificateSet = new ECertificateSet(new CertificateSet());
            eCertificateSet.addCertificateChoices(new ECertificateChoices(certificate));
            eSignedData.setCertificateSet(eCertificateSet);

            // The content bytes are always read, even for detached signatures, because includeData
            // only controls whether they are embedded.
            Asn1OctetString dataContent = new Asn1OctetString(dataToBeSigned.getContentData());

            // With includeData false, eContent is left absent, giving a detached signature. The
            // content stays in the parameters map for the message digest.
            EEncapsulatedContentInfo contentInfo = new EEncapsulatedContentInfo(contentType,
                    includeData ? dataContent : null);
            eSignedData.setEncapsulatedContentInfo(contentInfo);
            //SIGNEDDATA_STOP

            //SIGNER_INFO_START

            //Mandatory Attributes
            ContentTypeAttr contentTypeAttribute = new ContentTypeAttr();
            // Each mandatory attribute follows the same pattern: setParameters, setValue, then
            // getAttribute. Calling getAttribute before setValue would skip the computed value.
            contentTypeAttribute.setParameters(parameters);
            contentTypeAttribute.setValue();

            MessageDigestAttr messageDigestAttribute = new MessageDigestAttr();
            messageDigestAttribute.setParameters(parameters);
            messageDigestAttribute.setValue();

            SigningCertificateV2Attr signingCertificateV2Attribute = new SigningCertificateV2Attr();
            signingCertificateV2Attribute.setParameters(parameters);
            signingCertificateV2Attribute.setValue();

            // Mandatory attributes are added first and optional ones after, in list order. The
            // signature covers this exact sequence as encoded.
            ESignerInfo eSignerInfo = new ESignerInfo(new SignerInfo());
            eSignerInfo.setVersion(1);
            eSignerInfo.addSignedAttribute(contentTypeAttribute.getAttribute());
            eSignerInfo.addSignedAttribute(messageDigestAttribute.getAttribute());
            eSignerInfo.addSignedAttribute(signingCertificateV2Attribute.getAttribute());

            for (IAttribute optionalAttribute : optionalAttributes) {
                optionalAttribute.setParameters(parameters);
                optionalAttribute.setValue();
                eSignerInfo.addSignedAttribute(optionalAttribute.getAttribute());
            }

            // Digest and signature algorithm identifiers are set before signing, matching the
            // algorithm the BaseSigner is expected to apply.
            eSignerInfo.setDigestAlgorithm(digestAlgorithmIdentifier);
            eSignerInfo.setSignatureAlgorithm(signatureAlgorithmIdentifier);

            // The map holds a reference to this same SignerInfo, so the signature and unsigned
            // attributes set below are visible to attributes built afterwards.
            parameters.put(AllEParameters.P_SIGNER_INFO, eSignerInfo);

            // The signature is computed over the DER encoding of the signed attributes, not over
            // the raw content. The content is bound only through the message digest attribute.
            byte[] signature = signer.sign(eSignerInfo.getSignedAttributes().getEncoded());
            eSignerInfo.setSignature(signature);

            // The signer is identified by issuer and serial number taken from the signing
            // certificate.
            ESignerIdentifier eSignerIdentifier = new ESignerIdentifier(new SignerIdentifier());
            EIssuerAndSerialNumber eIssuerAndSerialNumber = new EIssuerAndSerialNumber(certificate);
            eSignerIdentifier.setIssuerAndSerialNumber(eIssuerAndSerialNumber);
            eSignerInfo.setSignerIdentifier(eSignerIdentifier);
            //SIGNER_INFO_STOP

            eSignedData.addSignerInfo(eSignerInfo);

            //BASE_SIGNATURE_DONE

            if (!(eSignatureType.equals(ESignatureType.TYPE_BES) || eSignatureType.equals(ESignatureType.TYPE_EPES))) {
                SignatureTimeStampAttr signatureTimeStampAttribute = new SignatureTimeStampAttr();
                signatureTimeStampAttribute.setParameters(parameters);
                signatureTimeStampAttribute.setValue();
                eSignerInfo.addUnsignedAttribute(signatureTimeStampAttribute.getAttribute());

                // The timestamp token is parsed from the first value of the attribute just added.
                // Its certificates feed the timestamp revocation lookup.
                ETimeStampToken timeStampToken = new ETimeStampToken(signatureTimeStampAttribute.getAttribute().getValue(0));

                if (!eSignatureType.equals(ESignatureType.TYPE_EST)) {
                    // Timestamp certificate revocation data is merged with the signer's, using the
                    // signer certificate and profile. The merged list is what the reference and
                    // value attributes are built from.
                    List<CertRevocationInfoFinder.CertRevocationInfo> tsCertRevocationInfoList = KepCertRevocationInfoFinder.getTimestampCertRevocationInfoList(timeStampToken, signingTime, parameters);
                    List<CertRevocationInfoFinder.CertRevocationInfo> certRevocationInfos = KepCertRevocationInfoFinder.mergeRevocationInfoList(signerCertRevocationInfoList, tsCertRevocationInfoList, certificate, turkishESigProfile);
                    parameters.put(AllEParameters.P_CERTIFICATE_REVOCATION_LIST, certRevocationInfos);

                    CompleteCertRefAttr completeCertRefAttribute = new CompleteCertRefAttr();
                    completeCertRefAttribute.setParameters(parameters);
                    completeCertRefAttribute.setValue();
                    eSignerInfo.addUnsignedAttribute(completeCertRefAttribute.getAttribute());

                    CompleteRevRefAttr completeRevRefAttribute = new CompleteRevRefAttr();
                    completeRevRefAttribute.setParameters(parameters);
                    completeRevRefAttribute.setValue();
                    eSignerInfo.addUnsignedAttribute(completeRevRefAttribute.getAttribute());


                    // ESC stops at references. Other types from here embed the actual certificate
                    // and revocation values.
                    if (!(eSignatureType.equals(ESignatureType.TYPE_ESC))) {
                        CertValuesAttr certValuesAttribute = new CertValuesAttr();
                        certValuesAttribute.setParameters(parameters);
                        certValuesAttribute.setValue();
                        eSignerInfo.addUnsignedAttribute(certValuesAttribute.getAttribute());

                        RevocationValuesAttr revocationValuesAttribute = new RevocationValuesAttr();
                        revocationValuesAttribute.setParameters(parameters);
                        revocationValuesAttribute.setValue();
                        eSignerInfo.addUnsignedAttribute(revocationValuesAttribute.getAttribute());

                        // The whole SignedData is put into the map just before the archive
                        // attributes, which are the only ones built after this point.
                        parameters.put(AllEParameters.P_SIGNED_DATA, eSignedData);
                        //TODO: Diger tipler de onemli! Kontrol et!
                        if (eSignatureType.equals(ESignatureType.TYPE_ESAv2)) {
                            ArchiveTimeStampV2Attr archiveTimeStampV2Attr = new ArchiveTimeStampV2Attr();
                            archiveTimeStampV2Attr.setParameters(parameters);
                            archiveTimeStampV2Attr.setValue();
                            eSignerInfo.addUnsignedAttribute(archiveTimeStampV2Attr.getAttribute());
                        }

                        if (eSignatureType.equals(ESignatureType.TYPE_ESA)) {
                            ArchiveTimeStampAttr archiveTimeStampAttr = new ArchiveTimeStampAttr();
                            archiveTimeStampAttr.setParameters(parameters);
                            archiveTimeStampAttr.setValue();
                            eSignerInfo.addUnsignedAttribute(archiveTimeStampAttr.getAttribute());
                        }
                    }
                }
            }

            // The archive timestamp certificate is the first certificate inside the timestamp
            // token's own SignedData. It is found by reading back the first value of the attribute
            // added above.
            if (eSignatureType == ESignatureType.TYPE_ESA) {
                byte[] tsData = eSignerInfo.getUnsignedAttribute(ArchiveTimeStampAttr.OID).get(0).getValue(0);
                BaseSignedData baseSignedData = new BaseSignedData(tsData);
                this.archiveTimestampCertificate = baseSignedData.getSignedData().getCertificates().get(0);

            } else if (eSignatureType == ESignatureType.TYPE_ESAv2) {
                byte[] tsData = eSignerInfo.getUnsignedAttribute(ArchiveTimeStampV2Attr.OID).get(0).getValue(0);
                BaseSignedData baseSignedData = new BaseSignedData(tsData);
                this.archiveTimestampCertificate = baseSignedData.getSignedData().getCertificates().get(0);
            }

            // The SignedData is wrapped in a ContentInfo tagged id-signedData, the usual outer
            // form of a .p7s file.
            EContentInfo eContentInfo = new EContentInfo(new ContentInfo());
            eContentInfo.setContentType(new Asn1ObjectIdentifier(_cmsValues.id_signedData));
            eContentInfo.setContent(eSignedData.getEncoded());
            this.baseSignature = eContentInfo.getEncoded();

            return baseSignature;

        } catch (FileNotFoundException e) {
            throw new KepSignatureException(e);
        } catch (NullParameterException e) {
            throw new KepSignatureException(e);
        } catch (ESYAException e) {
            throw new KepSignatureException(e);
        } catch (NotSignedDataException e) {
            throw new KepSignatureException(e);
        } catch (CertificateValidationException e) {
            throw new KepSignatureException(e);
        } catch (CMSSignatureException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Returns null until a sign call with an archive type has run.
     */
    @Override
    public ECertificate getArchiveTimestampCertificate() {
        return this.archiveTimestampCertificate;
    }

    /**
     * Treats input as signed exactly when its bytes parse as BaseSignedData. Any exception during
     * parsing counts as not signed.
     */
    public boolean isSignedFile(ISignable toBeSignedFile) {
        try {
            new BaseSignedData(toBeSignedFile.getContentData());
            return true;
        } catch (NotSignedDataException e) {
            return false;
        } catch (CMSSignatureException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the same array that sign returned, not a copy.
     */
    @Override
    public byte[] getBaseSignature() {
        return this.baseSignature;
    }

    private static List<NorverixSmartCard> hsmSignerList = new ArrayList<NorverixSmartCard>();

    /**
     * Sets HTTP proxy system properties, builds a signer from the SignatureModule configs, signs
     * an empty byte array as BES and writes the encoded result to a file.
     */
    public static void main(String[] args) throws Exception {

        System.getProperties().put( "http.proxyHost", "proxy.example" );
        System.getProperties().put( "http.proxyPort", "3128" );

        NorverixCoreSigner signer = new NorverixCoreSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                SignatureModule.getInstance().getKepNorverixApiConfig(),
                SignatureModule.getInstance().getTimestampConfig(),
                SignatureModule.getInstance().getKepPdfSignatureConfig());

        byte[] data = signer.sign(ESignatureType.TYPE_BES, new SignableByteArray("".getBytes()), Boolean.valueOf(true));
        FileUtils.writeByteArrayToFile(new File("C:/Data/Yeni/P4-Test-2.p7s"), data);

    }
}
