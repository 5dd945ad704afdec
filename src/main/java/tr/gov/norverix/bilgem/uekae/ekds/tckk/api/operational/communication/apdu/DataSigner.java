/*
 * Signs a caller-supplied hash with the key at reference 0x81 in the KDU application, using
 * PKCS_PSS with SHA_256, after verifying global PIN 0x01. One variant takes the PIN as a string
 * and the other uses the PIN pad. Both wrap every exception, including TCKKAPIException, as
 * GeneralException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.Algorithm;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDataSigner;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;

public class DataSigner extends AuthHandler implements IDataSigner {

    public DataSigner(IServiceContainer serviceContainer) {
        super(serviceContainer);
    }

    @Override
    public byte[] signWithPSSOnKimlikDogrulama(byte[] dataHash, String kimlikPIN) throws TCKKAPIException {

        try{

            selectApplication(TCKKAddress.FID_MF);
            selectApplication(TCKKAddress.FID_KDU);

            // A null kimlikPIN throws NullPointerException, which the catch turns into
            // GeneralException like any card error.
            verifyPin((byte) 0x01, kimlikPIN.getBytes("ASCII"), true);

            return getTckkCommander().sign(Algorithm.PKCS_PSS, Algorithm.SHA_256, (byte) 0x81, dataHash);
        }
        catch(Exception e){

            throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
        }
    }

    @Override
    public void preTransmitApduSignature() throws TCKKAPIException {

    }

    @Override
    public byte[] transmitEncryptedApdu(byte[] encApduData) throws TCKKAPIException {
        return null;
    }

    @Override
    public byte[] signWithPSSOnKimlikDogrulama(byte[] dataHash) throws TCKKAPIException {

        try{

            selectApplication(TCKKAddress.FID_MF);
            // Here the PIN is verified while MF is current and KDU is selected afterwards, the
            // reverse of the order in the string variant.
            verifyPin((byte) 0x01, true);
            selectApplication(TCKKAddress.FID_KDU);

            return getTckkCommander().sign(Algorithm.PKCS_PSS, Algorithm.SHA_256, (byte) 0x81, dataHash);
        }
        catch(Exception e){

            throw new TCKKAPIException(TCKKAPIError.GeneralException, e);
        }
    }
}
