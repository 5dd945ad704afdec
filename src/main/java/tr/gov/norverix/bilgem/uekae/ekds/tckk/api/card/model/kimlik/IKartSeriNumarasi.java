/*
 * Data model that exposes a String from getKartSeriNumarasi plus a salt byte array. Both accessors
 * are declared to throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IKartSeriNumarasi extends ITCKKDataModel
{
	public abstract String getKartSeriNumarasi() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
