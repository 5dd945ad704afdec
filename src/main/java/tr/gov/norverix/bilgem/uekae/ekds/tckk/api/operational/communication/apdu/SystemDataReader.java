/*
 * Queries fixed card and chip data and the retry counters of the stored codes. The get-data
 * readers pass one GetDataModes value each to the inherited getData and return the raw bytes
 * undecoded. The counter methods first select FID_MF or FID_EIMZA and then ask for reference 1 or
 * 2, so the same reference number names a different code depending on which application was
 * selected just before.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.GetDataModes;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.global.TCKKAddress;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemDataReader;

/**
 * Thin wrappers. Each get-data mode is requested through getData without
 * selecting any application first.
 */
public class SystemDataReader extends BaseApduCommands implements ISystemDataReader {
    public SystemDataReader(IServiceContainer serviceContainer) {
        super(serviceContainer);
    }

    @Override
    public byte[] readCardSerialNumber() throws TCKKAPIException {
        return getData(GetDataModes.cardSerialNumber);
    }

    @Override
    public byte[] readCopyright() throws TCKKAPIException {
        return getData(GetDataModes.copyright);
    }

    @Override
    public byte[] readChip() throws TCKKAPIException {
        return getData(GetDataModes.chip);
    }

    @Override
    public byte[] readAtr() throws TCKKAPIException {
        return getData(GetDataModes.atr);
    }

    @Override
    public byte[] readMemory() throws TCKKAPIException {
        return getData(GetDataModes.memory);
    }

    @Override
    public byte[] readCardType() throws TCKKAPIException {
        return getData(GetDataModes.cardType);
    }

    @Override
    public byte[] readSystem() throws TCKKAPIException {
        return getData(GetDataModes.system);
    }

    @Override
    public byte[] readRomChecksum() throws TCKKAPIException {
        return getData(GetDataModes.romCheckSum);
    }

    @Override
    public byte[] readUserInfo() throws TCKKAPIException {
        return getData(GetDataModes.userInfo);
    }

    @Override
    public byte[] readVersionInfo() throws TCKKAPIException {
        return getData(GetDataModes.versionInfo);
    }

    @Override
    public byte[] readChipSerialNumber() throws TCKKAPIException {
        // Uses GetDataModes.serialNumber, which is distinct from the cardSerialNumber mode used by
        // readCardSerialNumber.
        return getData(GetDataModes.serialNumber);
    }

    @Override
    public byte[] readCompany() throws TCKKAPIException {
        return getData(GetDataModes.company);
    }

    @Override
    public byte[] readApplicationUnit() throws TCKKAPIException {
        return null;
    }

    @Override
    public byte[] readRecord(byte[] fid, byte recordNo) throws TCKKAPIException {
        // Goes straight to the commander rather than through a BaseApduCommands helper, and
        // selects nothing first, so the record is read with fid and recordNo exactly as the caller
        // supplies them.
        return super.getTckkCommander().readRecord(fid, recordNo);
    }

    @Override
    public int getKimlikPinRemainingTryCount() throws TCKKAPIException {
        // Reference 1 under FID_MF is the same pair PinVerification.verifyKimlikPin uses.
        selectApplication(TCKKAddress.FID_MF);
        return super.getRemainingTryCount((byte) 1);
    }

    @Override
    public int getKimlikPukRemainingTryCount() throws TCKKAPIException {
        selectApplication(TCKKAddress.FID_MF);
        return super.getRemainingTryCount((byte) 2);
    }

    @Override
    public int getKimlikPukRemainingUsageCount() throws TCKKAPIException {
        selectApplication(TCKKAddress.FID_MF);
        // Usage counts are read only for reference 2, in both applications; reference 1 has try
        // counts only.
        return super.getRemainingUsageCount((byte) 2);
    }

    @Override
    public int getEImzaPinRemainingTryCount() throws TCKKAPIException {
        // Switching to FID_EIMZA changes the current selection, so a later call that relies on
        // FID_MF must select it again, as the Kimlik methods here do.
        selectApplication(TCKKAddress.FID_EIMZA);
        return super.getRemainingTryCount((byte) 1);
    }

    @Override
    public int getEImzaPukRemainingTryCount() throws TCKKAPIException {
        selectApplication(TCKKAddress.FID_EIMZA);
        return super.getRemainingTryCount((byte) 2);
    }

    @Override
    public int getEImzaPukRemainingUsageCount() throws TCKKAPIException {
        selectApplication(TCKKAddress.FID_EIMZA);
        return super.getRemainingUsageCount((byte) 2);
    }
}
