/*
 * Data model that returns two raw byte arrays, getSayisalYuzResmi and getSalt, with no String or
 * number form. Both accessors declare TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ISayisalYuzResmi extends ITCKKDataModel
{
	public abstract byte[] getSayisalYuzResmi() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
