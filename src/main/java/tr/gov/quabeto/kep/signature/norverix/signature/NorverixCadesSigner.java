/*
 * Builds CAdES signatures with the ESYA CMS API and upgrades existing ones to other signature
 * types. sign wraps the content in a BaseSignedData, gathers validation, timestamp-server and
 * policy parameters from the inherited configuration, adds optional signed attributes and then the
 * signer; for archive types it also extracts the timestamp authority certificate from the embedded
 * archive timestamp. The two convert overloads reparse an encoded signature, attach the content as
 * external content and convert its first signer in place. Both paths store their encoded output in
 * baseSignature, so the getters reflect whichever call last ran on this instance.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.smime.SMIMECapability;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.mime.SMIMECapabilitiesAttribute;
import tr.gov.quabeto.kep.signature.norverix.mime.SMIMEEncryptionKeyPreferenceAttribute;
import tr.gov.quabeto.kep.signature.norverix.profile.TurkishProfileHelper;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.utility.FileUtils;
import tr.gov.norverix.uekae.esya.api.asn.profile.TurkishESigProfile;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.CMSSignatureException;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.NotSignedDataException;
import tr.gov.norverix.uekae.esya.api.cmssignature.NullParameterException;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableByteArray;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.ArchiveTimeStampV2Attr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.EParameters;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.IAttribute;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SignaturePolicyIdentifierAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.attribute.SigningTimeAttr;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.BaseSignedData;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.cmssignature.validation.CertificateValidationException;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.infra.tsclient.TSSettings;

public class NorverixCadesSigner extends NorverixSigner {

    /**
     * Set only when sign produces a TYPE_ESA or TYPE_ESAv2 signature; other signature types leave
     * the value from an earlier archive call untouched, and it stays null until such a call
     * succeeds.
     */
    private ECertificate archiveTimestampCertificate;
    /**
     * When true, sign adds the S/MIME encryption-key-preference and capabilities attributes built
     * from the signing certificate; only the five-argument constructor can set it.
     */
    private boolean encrypted = false;
    /**
     * Encoded CMS output of the most recent successful sign or convert, overwritten by each; null
     * before either succeeds.
     */
    protected byte[] baseSignature;

    public NorverixCadesSigner(KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig, KepSignatureTimestampConfig kepSignatureTimestampConfig, KepPdfSignatureConfig kepPdfSignatureConfig) throws FileNotFoundException, ESYAException {
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
    }

    public NorverixCadesSigner(KepSignatureConfig kepSignatureConfig, KepNorverixApiConfig kepNorverixApiConfig, KepSignatureTimestampConfig kepSignatureTimestampConfig, KepPdfSignatureConfig kepPdfSignatureConfig, boolean encrypted) throws FileNotFoundException, ESYAException {
        super(kepSignatureConfig, kepNorverixApiConfig, kepSignatureTimestampConfig, kepPdfSignatureConfig);
        this.encrypted = encrypted;
    }

    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, BaseSigner signer, ECertificate certificate, Boolean includeData)
            throws KepSignatureException, AlreadySignedDataException {
        // The duplicate check runs only when configured; it relies on isSignedFile, so content
        // that already parses as CMS signed data is rejected before any signing work, while with
        // the check off a signature can be wrapped inside another.
        if (getKepSignatureConfig().checkSignature()) {
            boolean signedFile = isSignedFile(dataToBeSigned);
            if (signedFile) {
                throw new AlreadySignedDataException(eSignatureType);
            }
        }

        try {
            BaseSignedData bs = new BaseSignedData();
            // includeData chooses between embedding the content and a detached signature; for
            // detached output the convert methods later need the same content supplied as external
            // content.
            bs.addContent(dataToBeSigned, includeData);

            HashMap<String, Object> parameters = new HashMap<>();
            // One Calendar instance feeds both P_SIGNING_TIME and the optional SigningTimeAttr, so
            // the parameter and the attribute carry the same instant.
            Calendar signingTime = Calendar.getInstance();
            parameters.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, getKepSignatureConfig().validateCertBeforeSigning());
            parameters.put(EParameters.P_FORCE_STRICT_REFERENCE_USE, getKepSignatureConfig().forceStrictReferenceUse());
            parameters.put(EParameters.P_VALIDATE_TIMESTAMP_WHILE_SIGNING, getKepSignatureConfig().validateTimestamp());
            parameters.put(EParameters.P_SIGNING_TIME, signingTime);
            parameters.put(EParameters.P_TOLERATE_SIGNING_TIME_BY_SECONDS, 0);
            parameters.put(EParameters.P_GRACE_PERIOD, getKepSignatureConfig().gracePeriod());

            // Timestamp server host, customer credentials and hash come from the timestamp config;
            // the hash is resolved by name through DigestAlg.fromName, so the configured name must
            // be one DigestAlg recognises.
            TSSettings tsSettings = new TSSettings(getKepSignatureTimestampConfig().host(),
                    getKepSignatureTimestampConfig().customer(),
                    getKepSignatureTimestampConfig().customerPassword(),
                    DigestAlg.fromName(getKepSignatureTimestampConfig().hashAlg()));
            parameters.put(EParameters.P_TSS_INFO, tsSettings);
            parameters.put(EParameters.P_CERT_VALIDATION_POLICY, getPolicy());

            List<IAttribute> optionalAttributes = new ArrayList<>();

            if (getKepSignatureConfig().signingTime()) {
                optionalAttributes.add(new SigningTimeAttr(signingTime));
            }

            // certificate must be non-null here because its issuer and serial number are read; the
            // capabilities are listed in the order triple-DES CBC, RC2 CBC, DES CBC.
            if (encrypted) {
                optionalAttributes.add(new SMIMEEncryptionKeyPreferenceAttribute(certificate.getIssuer(), certificate.getSerialNumber()));
                optionalAttributes.add(new SMIMECapabilitiesAttribute(
                        Arrays.asList(
                                SMIMECapability.dES_EDE3_CBC.getId(),
                                SMIMECapability.rC2_CBC.getId(),
                                SMIMECapability.dES_CBC.getId()
                        )));
            }

            // The configured profile name is mapped by TurkishProfileHelper; a null result means
            // no SignaturePolicyIdentifierAttr is added and the signature carries no policy
            // identifier.
            TurkishESigProfile turkishESigProfile = TurkishProfileHelper.getTurkishESigProfile(getKepSignatureConfig().turkishESigProfile());
            if (turkishESigProfile != null) {
                optionalAttributes.add(new SignaturePolicyIdentifierAttr(turkishESigProfile));
            }

            System.out.println("ZD:\t"+ getKepSignatureTimestampConfig().host() + "\t" + eSignatureType);
            // addSigner performs the signing with the given BaseSigner and certificate, applying
            // the collected parameters such as pre-signing certificate validation and timestamping
            // as the signature type requires.
            bs.addSigner(eSignatureType, certificate, signer, optionalAttributes, parameters);
            System.out.println("Add Signer");

            // For archive types the first signer's archive timestamp attribute,
            // ArchiveTimeStampAttr for ESA and ArchiveTimeStampV2Attr for ESAv2, holds an encoded
            // timestamp token that is itself CMS signed data; parsing it and taking its first
            // certificate gives the value returned by getArchiveTimestampCertificate. The get(0)
            // chain expects the attribute, a value and a certificate to exist; if not, the runtime
            // exception is wrapped by the final catch.
            if (eSignatureType == ESignatureType.TYPE_ESA) {
                byte[] tsData = bs.getSignerList().get(0).getAttribute(ArchiveTimeStampAttr.OID).get(0).getValue(0);
                BaseSignedData baseSignedData = new BaseSignedData(tsData);
                archiveTimestampCertificate = baseSignedData.getSignedData().getCertificates().get(0);
            } else if (eSignatureType == ESignatureType.TYPE_ESAv2) {
                byte[] tsData = bs.getSignerList().get(0).getAttribute(ArchiveTimeStampV2Attr.OID).get(0).getValue(0);
                BaseSignedData baseSignedData = new BaseSignedData(tsData);
                archiveTimestampCertificate = baseSignedData.getSignedData().getCertificates().get(0);
            }

            baseSignature = bs.getEncoded();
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
     * Upgrades an existing signature to signatureType using in-memory content. signature must
     * decode as CMS signed data; only its first signer is converted and the whole structure
     * re-encoded. Unlike sign, only pre-signing validation, timestamp settings, policy and the
     * external content are passed, and unchecked exceptions are not caught here.
     */
    public byte[] convert(ESignatureType signatureType, byte[] signature, byte[] signedByte) throws KepSignatureException {
        try {
            ISignable signable = new SignableByteArray(signedByte);
            BaseSignedData bs = new BaseSignedData(signature);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, getKepSignatureConfig().validateCertBeforeSigning());

            TSSettings tsSettings = new TSSettings(getKepSignatureTimestampConfig().host(),
                    getKepSignatureTimestampConfig().customer(),
                    getKepSignatureTimestampConfig().customerPassword(),
                    DigestAlg.fromName(getKepSignatureTimestampConfig().hashAlg()));
            parameters.put(EParameters.P_TSS_INFO, tsSettings);
            parameters.put(EParameters.P_CERT_VALIDATION_POLICY, getPolicy());
            // Supplying the content as P_EXTERNAL_CONTENT lets the conversion work on a signature
            // that does not embed its content, as sign produces when includeData is false.
            parameters.put(EParameters.P_EXTERNAL_CONTENT, signable);

            bs.getSignerList().get(0).convert(signatureType, parameters);

            baseSignature = bs.getEncoded();
            return baseSignature;
        } catch (NotSignedDataException e) {
            throw new KepSignatureException(e);
        } catch (CMSSignatureException e) {
            throw new KepSignatureException(e);
        } catch (ESYAException e) {
            throw new KepSignatureException(e);
        } catch (FileNotFoundException e) {
            throw new KepSignatureException(e);
        }
    }

    /**
     * Same steps as the byte-array overload, except the content is read from the file at the
     * signedFile path through SignableFile.
     */
    public byte[] convert(ESignatureType signatureType, byte[] signature, String signedFile) throws KepSignatureException {
        try {
            File file = new File(signedFile);
            ISignable signable = new SignableFile(file, 2048);
            BaseSignedData bs = new BaseSignedData(signature);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put(EParameters.P_VALIDATE_CERTIFICATE_BEFORE_SIGNING, getKepSignatureConfig().validateCertBeforeSigning());

            TSSettings tsSettings = new TSSettings(getKepSignatureTimestampConfig().host(),
                    getKepSignatureTimestampConfig().customer(),
                    getKepSignatureTimestampConfig().customerPassword(),
                    DigestAlg.fromName(getKepSignatureTimestampConfig().hashAlg()));
            parameters.put(EParameters.P_TSS_INFO, tsSettings);
            parameters.put(EParameters.P_CERT_VALIDATION_POLICY, getPolicy());
            parameters.put(EParameters.P_EXTERNAL_CONTENT, signable);

            bs.getSignerList().get(0).convert(signatureType, parameters);

            baseSignature = bs.getEncoded();
            return baseSignature;
        } catch (NotSignedDataException e) {
            throw new KepSignatureException(e);
        } catch (CMSSignatureException e) {
            throw new KepSignatureException(e);
        } catch (ESYAException e) {
            throw new KepSignatureException(e);
        } catch (FileNotFoundException e) {
            throw new KepSignatureException(e);
        }
    }


    /**
     * Returns null until sign has produced an ESA or ESAv2 signature; convert never updates it,
     * even when converting to an archive type.
     */
    @Override
    public ECertificate getArchiveTimestampCertificate() {
        return archiveTimestampCertificate;
    }

    /**
     * Content counts as already signed exactly when its bytes parse as CMS signed data; any
     * exception from reading or parsing yields false, so unreadable content is treated as unsigned
     * rather than failing the check.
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

    @Override
    public byte[] getBaseSignature() {
        return baseSignature;
    }

    private static List<NorverixSmartCard> hsmSignerList = new ArrayList<>();

    /**
     * Manual run: builds a signer from SignatureModule's configuration and signs the same
     * in-memory bytes three times, as BES, ES-X-Long and ESAv2, writing each result under basePath
     * through the inherited three-argument sign.
     */
    public static void main(String[] args) throws Exception {
        String basePath = "D:/Data/EC384_S/cades";
        NorverixCadesSigner signer = new NorverixCadesSigner(SignatureModule.getInstance().getKepSignatureConfig(), SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(), SignatureModule.getInstance().getKepPdfSignatureConfig());

        ISignable signable = new SignableByteArray("test".getBytes());
        // The same plain bytes are signed each time, so the duplicate check passes on every call;
        // each result is a fresh signature, not an upgrade of the previous one.
        byte[] signedFile = signer.sign(ESignatureType.TYPE_BES, signable, true);
        FileUtils.writeFile(Paths.get(basePath, "BES_RSA4096.p7s"), signedFile);
        signedFile = signer.sign(ESignatureType.TYPE_ESXLong, signable, true);
        FileUtils.writeFile(Paths.get(basePath, "ESXL_RSA4096.p7s"), signedFile);
        signedFile = signer.sign(ESignatureType.TYPE_ESAv2, signable, true);
        FileUtils.writeFile(Paths.get(basePath, "ESA_RSA4096.p7s"), signedFile);

    }
}
