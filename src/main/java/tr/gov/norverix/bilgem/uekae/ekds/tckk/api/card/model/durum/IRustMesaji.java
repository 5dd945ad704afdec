/*
 * Data model that combines a Rust constant with a long from getTcKimlikNumarasi and two byte
 * arrays from getSalt and getImza. Every accessor declares TCKKAPIException, as decode and encode
 * do, so callers must handle a failure on each read.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IRustMesaji extends ITCKKDataModel
{
	public abstract Rust getRustMesaji() throws TCKKAPIException;
	
	public abstract long getTcKimlikNumarasi() throws TCKKAPIException;
	
	public abstract byte[] getSalt() throws TCKKAPIException;
	
	public abstract byte[] getImza() throws TCKKAPIException;
}
