/*
 * Data model that adds one String accessor, getKisiselMesaj, to the inherited decode and encode,
 * and declares that it may throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IKisiselMesaj  extends ITCKKDataModel
{
	public abstract String getKisiselMesaj() throws TCKKAPIException;
}
