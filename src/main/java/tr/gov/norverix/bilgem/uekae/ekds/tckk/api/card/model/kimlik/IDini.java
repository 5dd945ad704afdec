/*
 * Data model with one String accessor, getDini, and a salt byte array from getSalt. Both accessors
 * declare TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IDini extends ITCKKDataModel 
{
	public abstract String getDini() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
