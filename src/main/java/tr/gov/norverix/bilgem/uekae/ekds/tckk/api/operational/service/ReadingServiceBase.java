/*
 * Reads personal data, card objects and the card issuer certificate from the card, and checks read
 * data against a VGN object. The constructor keeps the container and takes its personal-info and
 * card-object readers once. The getters forward to those readers, while getKartYayinciSertifikasi
 * parses the raw bytes with the X.509 factory of the subclass's provider. The verify methods hand
 * each value and the VGN to VGNVerificationService and turn its TCKKAPIException into false, so
 * callers get a yes/no answer with no reason attached.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IAdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IKartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.ITCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IGDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IVGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.KartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.GDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICardObjectReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPersonalInfoReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.ITCKKReadingService;

public abstract class ReadingServiceBase implements ITCKKReadingService {

    //-------------------------------------------
    //Constants
    //-------------------------------------------

    private static final Logger LOGGER = Logger.getLogger(ReadingServiceBase.class);

    //-------------------------------------------
    //Attributes
    //-------------------------------------------

    private final IPersonalInfoReader personalInfoReader;
    private final ICardObjectReader cardObjectReader;
    /**
     * Kept so subclasses can reach the container again through getServiceContainer.
     */
    private final IServiceContainer serviceContainer;

    //-------------------------------------------
    //Constructors
    //-------------------------------------------
    
    public ReadingServiceBase(IServiceContainer serviceContainer) throws TCKKAPIException
    {
    	this.serviceContainer = serviceContainer;
    	// Readers are fetched once here and later calls reuse them, so a communication interface
    	// swapped inside the container afterwards is not seen by this service.
    	personalInfoReader = serviceContainer.getCommunicationInterface().getPersonalInfoReader();
    	this.cardObjectReader = serviceContainer.getCommunicationInterface().getCardObjectReader();
    }

    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------

    @Override
    public TCKimlikNumarasi getTCKimlikNumarasi() throws TCKKAPIException
    {
    	// Returns whatever the reader builds; nothing is cached, so each call goes back to the
    	// reader.
    	return personalInfoReader.readTCKimlikNumarasi();
    }

    @Override
    public AdiVeSoyadi getAdiVeSoyadi() throws TCKKAPIException
    {
        return personalInfoReader.readAdiVeSoyadi();
    }

    @Override
    public KartSeriNumarasi getKartSeriNumarasi() throws TCKKAPIException
    {
    	return personalInfoReader.readKartSeriNumarasi();
    }
    
    @Override
    public DIR getDir() throws TCKKAPIException {
    	return cardObjectReader.readDIR();
    }

    @Override
    public GDO getGdo() throws TCKKAPIException {
    	return cardObjectReader.readGDO();
    }

    @Override
    public byte[] getCvc() throws TCKKAPIException {
    	// Raw bytes from the reader, returned without parsing.
    	return cardObjectReader.readCVC();
    }
    
    @Override
    public X509Certificate getKartYayinciSertifikasi() throws TCKKAPIException
    {
    	try 
    	{
    		// Uses the provider from getProvider(), which subclasses must supply. If that provider
    		// has no X.509 support, getInstance throws CertificateException, which is reported the
    		// same way as a parse failure.
    		CertificateFactory certFactory = CertificateFactory.getInstance("X.509", getProvider());
    		InputStream in = new ByteArrayInputStream(cardObjectReader.readKartYayinciSertifikasi());
    		X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(in);
        	return certificate;
    	} 
    	catch (CertificateException e) {
    		throw new TCKKAPIException(TCKKAPIError.CertificateException, e);
		}
    }

    @Override
    public VGN getVgn() throws TCKKAPIException {
    	// The VGN read here is what the verify overloads take as their second argument.
    	return cardObjectReader.readVGN();
    }
    
    @Override
	public byte[] getCaCvc() throws TCKKAPIException {
		return cardObjectReader.readCACVC();
	}
    
    @Override
	public boolean verifyVGN(IVGN vgn, X509Certificate certificate) {
		try{
			// verifyVgn signals failure by throwing, so reaching the next line means the VGN
			// checked out against the given certificate.
			VGNVerificationService.verifyVgn(vgn, certificate);
			return true;
		}
		catch (TCKKAPIException ex) {
			return false;
		}
	}

	@Override
	public boolean verify(ITCKimlikNumarasi data, IVGN vgn) {
		try{
			// Same pattern for each data item: a thrown TCKKAPIException becomes false, while
			// runtime exceptions are not caught here and still reach the caller.
			VGNVerificationService.verifyTCKimlikNumarasi(data, vgn);
			return true;
		}
		catch (TCKKAPIException ex) {
			return false;
		}
	}

	@Override
	public boolean verify(IAdiVeSoyadi data, IVGN vgn) {
		try {
			VGNVerificationService.verifyAdiVeSoyadi(data, vgn);
			return true;
		}
		catch (TCKKAPIException ex) {
			return false;
		}
	}

	@Override
	public boolean verify(IKartSeriNumarasi data, IVGN vgn) {
		try {
			// Card serial data is checked like the other fields, and a false result does not say
			// which check failed.
			VGNVerificationService.verifyKartSeriNumarasi(data, vgn);
			return true;
		}
		catch (TCKKAPIException ex) {
			return false;
		}
	}

	@Override
	public boolean verify(IGDO data, IVGN vgn) {
		try	{
			// GDO is checked the same way as the personal fields, against the same VGN object.
			VGNVerificationService.verifyGdo(data, vgn);
			return true;
		}
		catch (TCKKAPIException ex) {
			return false;
		}
	}
	
    //-------------------------------------------
    //Other Methods
    //-------------------------------------------

    public IPersonalInfoReader getPersonalInfoReader()
    {
        return personalInfoReader;
    }
    
    public ICardObjectReader getCardObjectReader() {
        return cardObjectReader;
    }
    
    /**
     * Gives subclasses the container passed to the constructor, unchanged.
     */
    public IServiceContainer getServiceContainer()
    {
        return serviceContainer;
    }
    
    //-------------------------------------------
    //abstract methods
    //-------------------------------------------
    
    protected abstract Provider getProvider();
}
