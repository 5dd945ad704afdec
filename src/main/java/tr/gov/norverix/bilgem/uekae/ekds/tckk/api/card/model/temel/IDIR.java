package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.IUygulamaNesnesi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Defines attributes inside EF-DIR.
 */
public interface IDIR extends ITCKKDataModel {
	/**
	 * Returns TCKK-KD
	 * 
	 * @return	TCKK-KD (TCKK Kişisel Doğrulama Uygulamasını)
	 * @throws TCKKAPIException
	 */
	IUygulamaNesnesi getTckkKD() throws TCKKAPIException ;
	
	/**
	 * Returns TCKK-EI
	 * 
	 * @return	TCKK-EI (TCKK Elektronik İmza Uygulaması)
	 * @throws TCKKAPIException
	 */
	IUygulamaNesnesi getTckkEI() throws TCKKAPIException ;

	/**
	 * Returns TCKK-KB
	 * 
	 * @return	TCKK-KB (TCKK Kamusal Bilgiler Uygulaması)
	 * @throws TCKKAPIException
	 */
	IUygulamaNesnesi getTckkKB()	throws TCKKAPIException ;
	
	/**
	 * Returns TCKK-DB
	 * 
	 * @return	TCKK-DB (TCKK Doğrulama Bilgileri Uygulaması)
	 * @throws TCKKAPIException
	 */
	IUygulamaNesnesi getTckkDB()	throws TCKKAPIException ;

}
