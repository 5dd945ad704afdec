/*
 * Data model that exposes a salt byte array and a String from getOncekiSoyadi. Both accessors are
 * declared to throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IOncekiSoyadi extends ITCKKDataModel 
{
	public abstract byte[] getSalt() throws TCKKAPIException;
	public abstract String getOncekiSoyadi() throws TCKKAPIException;
}
