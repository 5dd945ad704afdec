/*
 * Reads certificate files from card applications. It selects MF, then the application holding the
 * certificates, and reads fixed PKCS15 certificate files as raw bytes. TCKKAPIException is
 * rethrown unchanged, and any other exception becomes CardFileReadException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import java.util.ArrayList;
import java.util.List;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICertificateReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public class CertificateReader extends BaseApduCommands implements ICertificateReader {

    public CertificateReader(IServiceContainer serviceContainer) throws TCKKAPIException {

        super(serviceContainer);
    }

    @Override
    public List<byte[]> readEImzaSignatureCertificates() throws TCKKAPIException {

        try{

            selectApplication(TCKKAddress.FID_MF);
            // The two selects run in order. Afterwards EIMZA is current, so the base class will
            // not skip a later MF select.
            selectApplication(TCKKAddress.FID_EIMZA);

            List<byte[]> certificates = new ArrayList<byte[]>();
            // Indices 0 to 4 hold CERT1 to CERT5 in order. If any read fails, the exception
            // escapes and no partial list is returned.
            certificates.add(readFile(TCKKAddress.FID_PKCS15_CERT1));
            certificates.add(readFile(TCKKAddress.FID_PKCS15_CERT2));
            certificates.add(readFile(TCKKAddress.FID_PKCS15_CERT3));
            certificates.add(readFile(TCKKAddress.FID_PKCS15_CERT4));
            certificates.add(readFile(TCKKAddress.FID_PKCS15_CERT5));

            return certificates;
        }
        catch(Exception ex){

            // Card errors keep their own error code; only other types, such as runtime exceptions,
            // are wrapped.
            if(ex instanceof TCKKAPIException){

                throw (TCKKAPIException)ex;
            }
            else{

                throw new TCKKAPIException(TCKKAPIError.CardFileReadException, ex);
            }
        }
    }

    @Override
    public byte[] readKimlikDogrulamaCertificate() throws TCKKAPIException {

        try{

            selectApplication(TCKKAddress.FID_MF);
            selectApplication(TCKKAddress.FID_KDU);

            // Only the first certificate file of KDU is read.
            return readFile(TCKKAddress.FID_PKCS15_CERT1);
        }
        catch(Exception ex){

            if(ex instanceof TCKKAPIException){

                throw (TCKKAPIException)ex;
            }
            else{

                throw new TCKKAPIException(TCKKAPIError.CardFileReadException, ex);
            }
        }

    }

    /**
     * Reads the same FID_KYS file under MF as CardObjectReader.readKartYayinciSertifikasi, but
     * applies this class's exception wrapping.
     */
    public byte[] readKartYayinciCertificate() throws TCKKAPIException {

        try{
            selectApplication(TCKKAddress.FID_MF);

            return readFile(TCKKAddress.FID_KYS);
        }
        catch(Exception ex){

            if(ex instanceof TCKKAPIException){

                throw (TCKKAPIException)ex;
            }
            else{

                throw new TCKKAPIException(TCKKAPIError.CardFileReadException, ex);
            }
        }
    }
}
