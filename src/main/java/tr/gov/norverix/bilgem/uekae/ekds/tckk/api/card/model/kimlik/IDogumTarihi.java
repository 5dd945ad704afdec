/*
 * Data model that exposes a java.util.Date from getDogumTarihi plus a salt byte array. Both
 * accessors declare TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import java.util.Date;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IDogumTarihi extends ITCKKDataModel 
{
	public abstract Date getDogumTarihi() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
