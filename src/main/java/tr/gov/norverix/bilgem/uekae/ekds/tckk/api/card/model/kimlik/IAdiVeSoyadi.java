/*
 * Data model that exposes two Strings, getAd and getSoyad, plus a salt byte array. Each accessor
 * declares TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IAdiVeSoyadi extends ITCKKDataModel
{
	public abstract String getAd() throws TCKKAPIException;
	public abstract String getSoyad() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
