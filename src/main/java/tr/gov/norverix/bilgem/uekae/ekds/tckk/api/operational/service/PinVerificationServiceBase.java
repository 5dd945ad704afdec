/*
 * Offers PIN and PUK checks for the card by forwarding them to the IPinVerification taken from the
 * container's communication interface at construction. The PIN overloads differ in how they handle
 * errors. The ones taking only a PIN, or nothing, log any TCKKAPIException and answer false. The
 * PIN-plus-PEN overload first rejects empty inputs with an exception, and the PUK check lets
 * failures propagate.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPinVerification;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.ITCKKPinVerificationService;

public abstract class PinVerificationServiceBase implements ITCKKPinVerificationService {

    //-------------------------------------------
    //Constants
    //-------------------------------------------
    
    private static final Logger LOGGER = Logger.getLogger(PinVerificationServiceBase.class);
    
    //-------------------------------------------
    //Attributes
    //-------------------------------------------

    private final IPinVerification pinVerification;
    
    //-------------------------------------------
    //Constructors
    //-------------------------------------------
    
    public PinVerificationServiceBase(IServiceContainer serviceContainer) throws TCKKAPIException
    {
    	this.pinVerification = serviceContainer.getCommunicationInterface().getPinVerification();
    }

    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------

    @Override
    public boolean verifyKimlikPin(String pin)
    {
        try {
            // A wrong PIN and a failed exchange both end as false here, so callers cannot tell
            // them apart from the return value.
            return pinVerification.verifyKimlikPin(pin);
        } catch (TCKKAPIException e) {
            LOGGER.error(e);
        }
        return false;
    }

    @Override
    public boolean verifyKimlikPin(String pin, String pen) throws TCKKAPIException
    {
        if (pin == null || pin.isEmpty()) {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"Pin değeri boş.");
        }
        if (pen == null || pen.isEmpty()) {
            throw new TCKKAPIException(TCKKAPIError.NullValueException,"Pen değeri boş.");
        }
        // The PEN goes in front of the PIN: pen "12" with pin "3456" is sent as "123456", and the
        // single-argument overload then maps any reader error to false.
        return verifyKimlikPin(pen + pin);
    }
    
    @Override
    public boolean verifyKimlikPuk(String puk) throws TCKKAPIException
    {
    	// Unlike the PIN checks, errors from the reader reach the caller.
    	return pinVerification.verifyKimlikPuk(puk);
    }

    @Override
    public boolean verifyKimlikPin() throws TCKKAPIException
    {
    	try {
    		return pinVerification.verifyKimlikPin();
    	}
    	catch (TCKKAPIException ex) {
    		LOGGER.error(ex);
		}
    	return false;
    }
    
    //-------------------------------------------
    //Other Methods
    //-------------------------------------------
    
    public IPinVerification getPinVerification()
    {
        return pinVerification;
    }
}
