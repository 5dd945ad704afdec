package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.VarYok;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Defines attributes inside EF-GDO.
 */
public interface IGDO extends ITCKKDataModel {
	/**
	 * Returns tckk card type (tip)
	 * 
	 * @return String value of the card type
	 * @throws TCKKAPIException
	 */
	String getKartTipi() throws TCKKAPIException ;

	/**
	 * Returns tckk template (sablon) name
	 * 
	 * @return String value of the template name
	 * @throws TCKKAPIException
	 */
	String getSablonAdi() throws TCKKAPIException ;

	/**
	 * Returns major rev. of tckk card
	 * @return String value like '2'
	 * 
	 * @throws TCKKAPIException
	 */
	String getSablonMajorVersiyon() throws TCKKAPIException ;

	/**
	 * Returns minor rev. of tckk card
	 * @return String value like '0'
	 * 
	 * @throws TCKKAPIException
	 */
	String getSablonMinorVersiyon() throws TCKKAPIException ;

	/**
	 * Returns rev. of tckk card
	 * 
	 * @return String value like '2.0'
	 * @throws TCKKAPIException
	 */
	String getSurum() throws TCKKAPIException ;

	/**
	 * Returns fingerprint 1 availability.
	 * 
	 * @return	Tri-state value indicating availability of the parmak izi #1
	 * @throws TCKKAPIException
	 */
	VarYok getParmakIziOnEk1() throws TCKKAPIException ;
	
	/**
	 * Returns fingerprint 2 availability.
	 * 
	 * @return	Tri-state value indicating availability of the parmak izi #2
	 * @throws TCKKAPIException
	 */
	VarYok getParmakIziOnEk2() throws TCKKAPIException ;
	
	/**
	 * Returns blood vessel fingerprint 1 availability.
	 * 
	 * @return	Tri-state value indicating availability of the damar izi
	 * @throws TCKKAPIException
	 */
	VarYok getDamarIziOnEk1() throws TCKKAPIException ;
	
	/**
	 * Returns blood vessel fingerprint 2 availability.
	 * 
	 * @return	Tri-state value indicating availability of the damar izi
	 * @throws TCKKAPIException
	 */
	VarYok getDamarIziOnEk2() throws TCKKAPIException ;
	
	/**
	 * Returns palm bloodvessel fingerprint 1 availability.
	 * 
	 * @return	Tri-state value indicating availability of the avuc damar izi
	 * @throws TCKKAPIException
	 */
	VarYok getAvucDamarIziOnEk1() throws TCKKAPIException ;
	
	/**
	 * Returns palm bloodvessel fingerprint 2 availability.
	 * 
	 * @return	Tri-state value indicating availability of the avuc damar izi
	 * @throws TCKKAPIException
	 */
	VarYok getAvucDamarIziOnEk2() throws TCKKAPIException ;
	
	/**
	 * Returns face image availability.
	 * 
	 * @return	Tri-state value indicating availability of the yuz resmi
	 * @throws TCKKAPIException
	 */
	VarYok getYuzResmiOnEk() throws TCKKAPIException ;
	
	/**
	 * Returns Salt
	 * @return byte array containing Salt
	 * @throws TCKKAPIException
	 */
	byte[] getSalt() throws TCKKAPIException ;

	} // end interface
