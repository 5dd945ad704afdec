package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemDataReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.ITCKKSystemService;

public abstract class SystemServiceBase implements ITCKKSystemService {

    //-------------------------------------------
    //Attributes
    //-------------------------------------------

    private final ISystemDataReader sysDataReader;
    
    //-------------------------------------------
    //Constructors
    //-------------------------------------------
    
    public SystemServiceBase(IServiceContainer serviceContainer) throws TCKKAPIException
    {
    	sysDataReader = serviceContainer.getCommunicationInterface().getSystemDataReader();
    }

    //-------------------------------------------
    //Implemented Methods
    //-------------------------------------------

    @Override
    public int getKimlikPinRemainingTryCount() throws TCKKAPIException 
    {
     	// Not cached here; each call goes back to the reader.
     	return sysDataReader.getKimlikPinRemainingTryCount();
	}

    @Override
    public String getCardSerialNumber() throws TCKKAPIException
    {
        // new String(byte[]) decodes with the platform default charset, so non-ASCII bytes may
        // come out differently on different systems.
        return new String(sysDataReader.readCardSerialNumber());
    }

    @Override
    public String getCopyright() throws TCKKAPIException
    {
    	// Same default-charset decoding as the serial number.
    	return new String(sysDataReader.readCopyright());
    }

    @Override
    public byte[] getAtr() throws TCKKAPIException
    {
    	// Returned as given by the reader, with no copy made here.
    	return sysDataReader.readAtr();
    }

    @Override
    public byte[] getMemory() throws TCKKAPIException
    {
    	return sysDataReader.readMemory();
    }

    @Override
    public byte[] getRomChecksum() throws TCKKAPIException
    {
    	return sysDataReader.readRomChecksum();
    }

    @Override
    public byte[] getVersionInfo() throws TCKKAPIException
    {
    	return sysDataReader.readVersionInfo();
    }

    @Override
    public byte[] getChipSerialNumber() throws TCKKAPIException
    {
        // Bytes here, unlike getCardSerialNumber, which decodes its reader result into a String.
        return sysDataReader.readChipSerialNumber();
    }

    @Override
    public String getCompany() throws TCKKAPIException
    {
        // Decoded with the default charset, like the other text fields.
        return new String(sysDataReader.readCompany());
    }

    //-------------------------------------------
    //Other Methods
    //-------------------------------------------
    
    public ISystemDataReader getSysDataReader() {
		return sysDataReader;
	}
}
