/*
 * Data model that adds one int accessor, getSayac, to the inherited byte-level decode and encode,
 * and declares that it may throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IBiyometrikHataSayaci extends ITCKKDataModel
{
	public abstract int getSayac() throws TCKKAPIException;
}
