/*
 * Service container for the basic TCKK card mode: it builds the five card services, each bound to
 * this container, and narrows the base getters to the TCKK service types. Construction is handed
 * to ServiceContainerBase by slot number, device communication object, command transmitter or
 * reader name. Secure messaging and role authentication are not offered here: starting either
 * throws an unsupported-operation error, ending secure communication does nothing, and isSecure
 * reports false.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import javax.smartcardio.CardException;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDeviceCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.ServiceContainerBase;

/**
 * TCKK API için kullanılan servis kabının implementasyonudur.
 */
public final class TCKKServiceContainer extends ServiceContainerBase {

    private static final Logger LOGGER = Logger.getLogger(TCKKServiceContainer.class);

    public TCKKServiceContainer(int slot) throws TCKKAPIException, CardException {
        super(slot);
    }

    /**
     * @param commInterface kart ile haberleşme için kullanılan arayüz.
     */
    public TCKKServiceContainer(IDeviceCommunication commInterface) throws TCKKAPIException {
        super(commInterface);
    }
    
    /**
     * @param commandTransmitter kart ile haberleşme için kullanılan komut sınıfı.
     */
    public TCKKServiceContainer(ICommandTransmitter commandTransmitter) throws TCKKAPIException {
        super(commandTransmitter);
    }

    /**
     * @param readerName Kartın takılı olduğu okuyucunun adı.
     */
    public TCKKServiceContainer(String readerName) throws TCKKAPIException {
        super(readerName);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void createServices() throws TCKKAPIException {
        // Each service receives this container, through which it reaches the card; the getters
        // below cast to exactly these classes and rely on them being the ones created here.
        systemService = new TCKKSystemService(this);
        pinVerificationService = new TCKKPinVerificationService(this);
        readingService = new TCKKReadingService(this);
        certificateService = new TCKKCertificateService(this);
        signatureService = new TCKKSignatureService(this);
    }

    @Override
    public TCKKSystemService getSystemService() throws TCKKAPIException {
        // The cast narrows the base return type and matches the object createServices stored.
        return (TCKKSystemService) super.getSystemService();
    }

    @Override
    public TCKKPinVerificationService getPinVerificationService() throws TCKKAPIException {
        return (TCKKPinVerificationService) super.getPinVerificationService();
    }

    @Override
    public TCKKReadingService getReadingService() throws TCKKAPIException {
        return (TCKKReadingService) super.getReadingService();
    }

    @Override
    public TCKKCertificateService getCertificateService() throws TCKKAPIException {
        return (TCKKCertificateService) super.getCertificateService();
    }

    @Override
    public TCKKSignatureService getSignatureService() throws TCKKAPIException {
        return (TCKKSignatureService) super.getSignatureService();
    }

    @Override
    public void startSecureCommunication() throws TCKKAPIException {
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
    }

    /**
     * Does nothing, since startSecureCommunication always throws and no secure session can exist
     * here.
     */
    @Override
    public void endSecureCommunication() throws TCKKAPIException {
    }

    @Override
    public boolean isSecure() {
        // Always false, in line with secure communication never starting in this container.
        return false;
    }

    @Override
    public void startStdRoleAuthentication() throws TCKKAPIException {
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
    }

    @Override
    public void startKecRoleAuthentication() throws TCKKAPIException {
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
    }

    
}
