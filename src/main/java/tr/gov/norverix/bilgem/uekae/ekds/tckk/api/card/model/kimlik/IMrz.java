/*
 * Data model that exposes a String from getMrzData plus a salt byte array. Both accessors are
 * declared to throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IMrz extends ITCKKDataModel 
{
	public abstract String getMrzData() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
