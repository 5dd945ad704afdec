package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Card and chip information. Two serial numbers exist here: getCardSerialNumber returns a String,
 * while getChipSerialNumber returns raw bytes.
 */
public interface ITCKKSystemService
{
	/**
	 * Reading this before a PIN attempt lets a caller avoid spending the last remaining try.
	 */
	public int getKimlikPinRemainingTryCount() throws TCKKAPIException;

	public String getCardSerialNumber() throws TCKKAPIException;

	public String getCopyright() throws TCKKAPIException;

	public byte[] getAtr() throws TCKKAPIException;

	public byte[] getMemory() throws TCKKAPIException;

	/**
	 * @return RomChecksum bilgisi
	 */
	public byte[] getRomChecksum() throws TCKKAPIException;

	/**
	 * @return Kartın version info bilgisi
	 */
	public byte[] getVersionInfo() throws TCKKAPIException;

	/**
	 * Chip Seri Numarasi bilgisini döner.
	 */
	public byte[] getChipSerialNumber() throws TCKKAPIException;

	/**
	 * @return Company bilgisi
	 */
	public String getCompany() throws TCKKAPIException;
}
