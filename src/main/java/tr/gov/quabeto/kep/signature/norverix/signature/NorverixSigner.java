/*
 * Base class for these signers: it holds the four configuration objects given at construction and
 * implements the smart-card form of sign on top of the abstract 5-argument sign that subclasses
 * provide. The API configuration is also handed to AbstractNorverixConfig, and
 * getKepNorverixApiConfig returns the copy stored here.
 */
package tr.gov.quabeto.kep.signature.norverix.signature;

import java.io.FileNotFoundException;

import tr.gov.quabeto.kep.signature.common.config.signature.KepPdfSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureConfig;
import tr.gov.quabeto.kep.signature.common.config.signature.KepSignatureTimestampConfig;
import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.signature.ESignatureType;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.LoginException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public abstract class NorverixSigner extends AbstractNorverixConfig implements INorverixSigner {

    /**
     * Assigned once in the constructor; being private, they reach subclasses only through the
     * getters.
     */
    private final KepSignatureConfig kepSignatureConfig;
    private final KepSignatureTimestampConfig kepSignatureTimestampConfig;
    private final KepNorverixApiConfig kepNorverixApiConfig;
    private final KepPdfSignatureConfig kepPdfSignatureConfig;

    protected NorverixSigner(
            KepSignatureConfig kepSignatureConfig,
            KepNorverixApiConfig kepNorverixApiConfig,
            KepSignatureTimestampConfig kepSignatureTimestampConfig,
            KepPdfSignatureConfig kepPdfSignatureConfig
    ) throws FileNotFoundException, ESYAException {
        // Java runs this superclass constructor before the fields below are assigned; its failures
        // reach the caller as FileNotFoundException or ESYAException.
        super(kepNorverixApiConfig);

        this.kepSignatureConfig = kepSignatureConfig;
        this.kepNorverixApiConfig = kepNorverixApiConfig;
        this.kepSignatureTimestampConfig = kepSignatureTimestampConfig;
        this.kepPdfSignatureConfig = kepPdfSignatureConfig;
    }

    // INorverixSigner
    @Override
    public byte[] sign(ESignatureType eSignatureType, ISignable dataToBeSigned, Boolean includeData) throws KepSignatureException, AlreadySignedDataException {
        // Takes the certificate from the SmartCardManager singleton, chosen by the QC-statement
        // setting, and a signer for it using the configured PIN and algorithm. It then delegates
        // to the subclass's 5-argument sign and logs out only after that call returns.
        // AlreadySignedDataException is rethrown unchanged; smart card, login, ESYA and any other
        // exceptions are all wrapped in KepSignatureException.
        try {
            boolean checkQCStatement = getKepNorverixApiConfig().checkQCStatement();
            SmartCardManager smartCardManager = SmartCardManager.getInstance();
            ECertificate cert = smartCardManager.getSignatureCertificate(checkQCStatement, !checkQCStatement);

            BaseSigner signer = smartCardManager.getSigner(getKepSignatureConfig().pin(), cert, getKepSignatureConfig().signatureAlg(), null);
            byte[] signature = sign(eSignatureType, dataToBeSigned, signer, cert, includeData);

            smartCardManager.logout();

            return signature;
        } catch (AlreadySignedDataException e) {
            throw e;
        } catch (SmartCardException e) {
            throw new KepSignatureException(e);
        } catch (LoginException e) {
            throw new KepSignatureException(e);
        } catch (ESYAException e) {
            throw new KepSignatureException(e);
        } catch (Exception e) {
            throw new KepSignatureException(e);
        }
    }

    private synchronized byte[] readData(ISignable signable) {
        return signable.getContentData();
    }

    public KepSignatureConfig getKepSignatureConfig() {
        return kepSignatureConfig;
    }

    public KepSignatureTimestampConfig getKepSignatureTimestampConfig() {
        return kepSignatureTimestampConfig;
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        return kepNorverixApiConfig;
    }

    public KepPdfSignatureConfig getKepPdfSignatureConfig() {
        return kepPdfSignatureConfig;
    }

}
