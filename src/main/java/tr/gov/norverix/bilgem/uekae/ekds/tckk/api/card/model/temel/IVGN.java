package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.ITCKKDataModel;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/** 
 * Defines attributes inside EF-VGN
 */
public interface IVGN extends ITCKKDataModel {

	/**
	 * Returns hash value of verification group 01
	 * 
	 * @return	bytes of hash 1
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG1() throws TCKKAPIException ;
	
	/**
	 * Returns hash value of verification group 02
	 * 
	 * @return	bytes of hash 2
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG2() throws TCKKAPIException ;
	
	/**
	 * Returns hash value of verification group 03
	 * 
	 * @return	bytes of hash 3
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG3() throws TCKKAPIException ;
	
	/**
	 * Returns hash value of verification group 04
	 * 
	 * @return	bytes of hash 4
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG4() throws TCKKAPIException ;
	
	/**
	 * Returns hash value of verification group 05
	 * 
	 * @return	bytes of hash 5
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG5() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 06
	 * 
	 * @return	bytes of hash 6
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG6() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 07
	 * 
	 * @return	bytes of hash 7
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG7() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 08
	 * 
	 * @return	bytes of hash 8
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG8() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 09
	 * 
	 * @return	bytes of hash 9
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG9() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 10
	 * 
	 * @return	bytes of hash 10
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG10() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 11
	 * 
	 * @return	bytes of hash 11
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG11() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 12
	 * 
	 * @return	bytes of hash 12
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG12() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 13
	 * 
	 * @return	bytes of hash 13
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG13() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 14
	 * 
	 * @return	bytes of hash 14
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG14() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 15
	 * 
	 * @return	bytes of hash 15
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG15() throws TCKKAPIException ;

	/**
	 * Returns hash value of verification group 16
	 * 
	 * @return	bytes of hash 16
	 * @throws TCKKAPIException
	 */
	byte[] getHashVG16() throws TCKKAPIException ;
	
	/**
	 * Returns hash value of EF-GDO
	 * 
	 * @return	bytes of hash
	 * @throws TCKKAPIException
	 */
	byte[] getHashGDO() throws TCKKAPIException ;
	
	} // end interface
