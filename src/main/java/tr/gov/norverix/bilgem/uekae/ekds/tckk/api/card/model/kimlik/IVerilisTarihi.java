/*
 * Data model that exposes a java.util.Date from getVerilisTarihi plus a salt byte array. Both
 * accessors are declared to throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik;

import java.util.Date;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IVerilisTarihi extends ITCKKDataModel
{
	public abstract Date getVerilisTarihi() throws TCKKAPIException;
	public abstract byte[] getSalt() throws TCKKAPIException;
}
