/*
 * Declares reads of system card data in three groups. Remaining try and usage counters for the
 * Kimlik and EImza PIN and PUK come back as ints. Fixed items such as serial numbers, ATR, memory
 * and version info come back as raw byte arrays. readRecord is a generic record read.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ISystemDataReader {
    int         getKimlikPinRemainingTryCount() throws TCKKAPIException;
    
    int         getKimlikPukRemainingTryCount() throws TCKKAPIException;

    int         getKimlikPukRemainingUsageCount() throws TCKKAPIException;

    int         getEImzaPinRemainingTryCount() throws TCKKAPIException;

    int         getEImzaPukRemainingTryCount() throws TCKKAPIException;

    int         getEImzaPukRemainingUsageCount() throws TCKKAPIException;


    byte[]      readCardSerialNumber() throws TCKKAPIException;

    byte[]      readCopyright() throws TCKKAPIException;

    byte[]      readChip() throws TCKKAPIException;

    byte[]      readAtr() throws TCKKAPIException;

    byte[]      readMemory() throws TCKKAPIException;

    byte[]      readCardType() throws TCKKAPIException;

    byte[]      readSystem() throws TCKKAPIException;

    byte[]      readRomChecksum() throws TCKKAPIException;

    byte[]      readUserInfo() throws TCKKAPIException;

    byte[]      readVersionInfo() throws TCKKAPIException;

    byte[]      readChipSerialNumber() throws TCKKAPIException;

    byte[]      readCompany() throws TCKKAPIException;

    byte[]      readApplicationUnit() throws TCKKAPIException;

    /**
     * Java bytes are signed, so a record number above 127 must be passed as its two's-complement
     * value; for example, 200 becomes (byte) -56.
     */
    byte[]      readRecord(byte[] aFileId, byte aRecordNumber) throws TCKKAPIException;
}
