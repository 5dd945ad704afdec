/*
 * Declares two signWithPSSOnKimlikDogrulama variants, one with a PIN string and one without, plus
 * preTransmitApduSignature and transmitEncryptedApdu, which maps APDU bytes to returned bytes.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IDataSigner {
    
    byte[]  signWithPSSOnKimlikDogrulama(byte[] aData, String aPin) throws TCKKAPIException;

    byte[]  signWithPSSOnKimlikDogrulama(byte[] aData) throws TCKKAPIException;
    
    void    preTransmitApduSignature() throws TCKKAPIException;

    byte[]  transmitEncryptedApdu(byte[] aApdu) throws TCKKAPIException;
}
