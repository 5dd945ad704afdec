/*
 * Data model that exposes two Strings, getAnaAdi and getBabaAdi, plus a salt byte array. Each
 * accessor declares TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IAnaAdiVeBabaAdi extends ITCKKDataModel
{
	public abstract String getAnaAdi() throws TCKKAPIException;
	public abstract String getBabaAdi() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
