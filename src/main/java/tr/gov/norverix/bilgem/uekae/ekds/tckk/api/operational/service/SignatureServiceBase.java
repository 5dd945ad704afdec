/*
 * Signs data through IDataSigner.signWithPSSOnKimlikDogrulama, using the signer taken from the
 * container at construction. Each call hashes the input with SHA-256, checks that a signer exists
 * and that the hash is 32 bytes, then passes the hash to the signer, along with a PIN when one is
 * given. The PEN overload joins PEN and PIN and reuses the PIN path.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.Crypto;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDataSigner;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.ITCKKSignatureService;

public abstract class SignatureServiceBase implements ITCKKSignatureService {

    //-------------------------------------------
    //Constants
    //-------------------------------------------
	
	private static final String HASH_ALG = "SHA-256";
    
    //-------------------------------------------
    //Attributes
    //-------------------------------------------
    
	private final IDataSigner dataSigner;
	
    //-------------------------------------------
    //Constructors
    //-------------------------------------------
	
	public SignatureServiceBase(IServiceContainer serviceContainer) throws TCKKAPIException
    {
		this.dataSigner = serviceContainer.getCommunicationInterface().getDataSigner();
    }

    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------
	
	@Override
    public byte[] signWithPSSOnKimlikDogrulama(byte[] data, String kimlikPIN) throws TCKKAPIException {
		// Hashing happens before the signer check, so a missing signer still costs a full hash of
		// the input before UnsupportedOperationException is thrown.
		data = Crypto.computeHashValue(data, HASH_ALG);
		if (dataSigner == null) {
	        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
		}
		// A SHA-256 digest is 32 bytes, so this only fails if the hash helper returns something
		// other than a plain digest.
		if (data.length != 32) {
            throw new TCKKAPIException(TCKKAPIError.IllegalArgumentException, "dataHash 32 byte olmalidir");
        }
		return dataSigner.signWithPSSOnKimlikDogrulama(data, kimlikPIN);
	}
	
	@Override
    public byte[] signWithPSSOnKimlikDogrulama(byte[] data, String kimlikPIN, String kimlikPEN) throws TCKKAPIException {
		// PEN comes first: PEN "12" and PIN "3456" are passed on as "123456". Unlike the PIN
		// service, neither part is checked for null or empty here.
		return signWithPSSOnKimlikDogrulama(data, kimlikPEN + kimlikPIN);
	}
	
	@Override
    public byte[] signWithPSSOnKimlikDogrulama(byte[] data) throws TCKKAPIException {
		data = Crypto.computeHashValue(data, HASH_ALG);
		if (dataSigner == null) {
	        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
		}
		if (data.length != 32) {
            throw new TCKKAPIException(TCKKAPIError.IllegalArgumentException, "dataHash 32 byte olmalidir");
        }
		return dataSigner.signWithPSSOnKimlikDogrulama(data);
	}
	
    //-------------------------------------------
    //Other Methods
    //-------------------------------------------

	public IDataSigner getDataSigner()
    {
        return dataSigner;
    }
}
