/*
 * Data model that exposes a long from getTcKimlikNumarasi plus a salt byte array. Both accessors
 * are declared to throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ITCKimlikNumarasi extends ITCKKDataModel
{
	public abstract long getTcKimlikNumarasi() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
