/*
 * Turns the card's authentication certificate bytes into an X509Certificate and answers questions
 * about a certificate's serial number, subject and issuer. The constructor takes the certificate
 * and card-object readers from the container's communication interface once. It also registers the
 * subclass's provider with the JVM security providers, and certificate parsing later asks that
 * same provider for its X.509 factory. Field-level questions are passed straight to
 * CertificateServiceUtil, so this class holds no state beyond the two readers.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICardObjectReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICertificateReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.ITCKKCertificateService;

public abstract class CertificateServiceBase implements ITCKKCertificateService {

    private final ICertificateReader certificateReader;
    private final ICardObjectReader cardObjectReader;

    //-------------------------------------------
    //Constructors
    //-------------------------------------------
    public CertificateServiceBase(IServiceContainer serviceContainer) throws TCKKAPIException
    {
    	this.certificateReader = serviceContainer.getCommunicationInterface().getCertificateReader();
    	this.cardObjectReader = serviceContainer.getCommunicationInterface().getCardObjectReader();
    	
    	// Security.addProvider leaves the list unchanged and returns -1 when a provider of that
    	// name is already installed, so building several services does not stack duplicates.
    	Security.addProvider(getProvider());
    }

    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------
    
    @Override
    public X509Certificate getKimlikDogrulamaCertificate() throws TCKKAPIException
    {
        try {
			// The factory comes from getProvider() rather than the default lookup, so parsing
			// depends on the subclass's provider supporting X.509.
			CertificateFactory certFactory = CertificateFactory.getInstance("X.509", getProvider());
			InputStream in = new ByteArrayInputStream(certificateReader.readKimlikDogrulamaCertificate());
			X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(in);
        	return certificate;
        }
        catch (Exception ex) {
        	// Errors raised by the reader pass through as they are. Anything else, such as a
        	// CertificateException from malformed bytes or a ClassCastException from the cast, is
        	// wrapped as TCKKAPIError.CertificateException.
        	if (ex instanceof TCKKAPIException) {
				throw (TCKKAPIException)ex;
			}
			throw new TCKKAPIException(TCKKAPIError.CertificateException, ex);
        }
    }

    @Override
    public String getCardSerialNumber(X509Certificate certificate) throws TCKKAPIException
    {
        // Delegates without checks; a null certificate reaches the helper as is and fails there
        // with a NullPointerException.
        return CertificateServiceUtil.getCardSerialNumber(certificate);
    }
    
    @Override
    public String getTCKimlikNumarasi(X509Certificate certificate) throws TCKKAPIException
    {
        return CertificateServiceUtil.getTCKimlikNumarasi(certificate);
    }

    @Override
    public String getAdiVeSoyadi(X509Certificate certificate) throws TCKKAPIException
    {
        return CertificateServiceUtil.getAdiVeSoyadi(certificate);
    }

    @Override
    public String getCertificateIssuer(X509Certificate certificate) throws TCKKAPIException
    {
        return CertificateServiceUtil.getCertificateIssuer(certificate);
    }

    //-------------------------------------------
    //Other Methods
    //-------------------------------------------

    public ICertificateReader getCertificateReader()
    {
        return certificateReader;
    }
    
    public ICardObjectReader getCardObjectReader() {
		return cardObjectReader;
	}
    
    //-------------------------------------------
    //abstract methods
    //-------------------------------------------
    
    protected abstract Provider getProvider();
}
