/*
 * Owns the channel to one card and the set of services built on it. Each constructor first fixes
 * commInterface, built from a slot number, a reader name turned into a slot, a ready
 * IDeviceCommunication, or a raw command transmitter. It then calls the subclass's createServices,
 * which fills the protected service fields. The getters hand those services out and throw a
 * NullValueException TCKKAPIException for any that createServices left null. destroy ends secure
 * communication and then resets the channel.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import javax.smartcardio.CardException;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.ApduCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.nonepcsc.NonePCSCApduCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.util.TokenManager;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDeviceCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public abstract class ServiceContainerBase implements IServiceContainer {

    //-------------------------------------------
    //Constants
    //-------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(ServiceContainerBase.class);
    
    //-------------------------------------------
    //Attributes
    //-------------------------------------------

    protected final IDeviceCommunication commInterface;

    /**
     * Left null unless createServices assigns them; the getters below turn a null into an
     * exception rather than returning it.
     */
    protected ReadingServiceBase readingService;
    protected SystemServiceBase systemService;
    protected CertificateServiceBase certificateService;
    protected PinVerificationServiceBase pinVerificationService;
    protected SignatureServiceBase signatureService;
    
    //-------------------------------------------
    //Constructors
    //-------------------------------------------
    
    public ServiceContainerBase(int slotId) throws TCKKAPIException, CardException
    {
    	// commInterface is set before createServices runs because the service constructors read it
    	// back through getCommunicationInterface().
    	this.commInterface = new ApduCommunication(this, slotId);
    	createServices();
    }
    
    public ServiceContainerBase(IDeviceCommunication commInterface) throws TCKKAPIException
    {
    	this.commInterface = commInterface;
    	createServices();
    }
    
	public ServiceContainerBase(ICommandTransmitter commandTransmitter) throws TCKKAPIException {
		// Used when commands go through a supplied transmitter instead of a slot-based connection.
		this.commInterface = new NonePCSCApduCommunication(this, commandTransmitter);
		createServices();
	}
    
    public ServiceContainerBase(String readerName) throws TCKKAPIException
    {
        try {
            // The reader name is turned into a slot id, and from there the same path as the slot
            // constructor is taken.
            int slotId = TokenManager.getSlotId(readerName);
        	this.commInterface = new ApduCommunication(this, slotId);
        	createServices();
        }
        catch (CardException e) {
            // A CardException from finding the slot or opening the connection becomes
            // TCKKAPIError.CardException, while a TCKKAPIException from createServices passes
            // through unchanged.
            throw new TCKKAPIException(TCKKAPIError.CardException, e);
        }
    }
    
    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------

    @Override
    public ReadingServiceBase getReadingService() throws TCKKAPIException
    {
        // Checked on each call, so a subclass that leaves a service unset only fails when that
        // service is asked for.
        if (readingService == null)
        {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"TCKKReadingService bulunamadı.");
        }
        return readingService;
    }

    @Override
    public SystemServiceBase getSystemService() throws TCKKAPIException
    {
        if (systemService == null)
        {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"TCKKSystemService bulunamadı.");
        }
        return systemService;
    }
    
    @Override
    public CertificateServiceBase getCertificateService() throws TCKKAPIException
    {
        if (certificateService == null)
        {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"TCKKCertificateService bulunamadı.");
        }
        return certificateService;
    }

    @Override
    public PinVerificationServiceBase getPinVerificationService() throws TCKKAPIException
    {

        if (pinVerificationService == null)
        {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"TckkAuthenticationService bulunamadı.");
        }
        return pinVerificationService;
    }

    @Override
    public SignatureServiceBase getSignatureService() throws TCKKAPIException
    {
        if (signatureService == null)
        {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"SignatureService bulunamadı.");
        }
        return signatureService;
    }

    //-------------------------------------------
    //Other Methods
    //-------------------------------------------
    
    protected abstract void createServices() throws TCKKAPIException;
    
    @Override
    public IDeviceCommunication getCommunicationInterface() {
		// Same object for the life of the container, since commInterface is final.
		return commInterface;
	}
    
    @Override
	public boolean isCardPresent() throws TCKKAPIException {
		// Presence checks go straight to the channel, with no caching.
		return commInterface.isCardPresent();
	}
    
    @Override
	public boolean isCardReaderPresent() throws TCKKAPIException {
		return commInterface.isCardReaderPresent();
	}
    
	@Override
	public void destroy() throws TCKKAPIException 
	{
		// Secure communication is ended while the channel is still set up, and only then is the
		// channel reset. If ending throws, the reset does not run.
		endSecureCommunication();
		commInterface.reset();
	}  
}
