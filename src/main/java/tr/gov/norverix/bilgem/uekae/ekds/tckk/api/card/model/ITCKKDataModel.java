/*
 * Contract for card data models: decode reads raw bytes into the object, encode produces bytes,
 * and either may throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ITCKKDataModel 
{
	public abstract void decode(byte[] data) throws TCKKAPIException;

	public abstract byte[] encode() throws TCKKAPIException;
}
