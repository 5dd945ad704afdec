/*
 * Data model that exposes three raw byte arrays, getAid, getLabel and getPath, next to the
 * inherited decode and encode. Each accessor declares TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IUygulamaNesnesi extends ITCKKDataModel
{
	public abstract byte[] getAid() throws TCKKAPIException;
	
	public abstract byte[] getLabel() throws TCKKAPIException;
	
	public abstract byte[] getPath() throws TCKKAPIException;
}
