package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Every overload makes a PSS signature with the kimlik doğrulama key; they differ only in which
 * credentials the caller passes.
 */
public interface ITCKKSignatureService
{
	/**
	 * PIN ile PSS imza yapar.
	 */
	public byte[] signWithPSSOnKimlikDogrulama(byte[] data, String pin) throws TCKKAPIException;

	/**
	 * Pin ve pen ile PSS imza yapar.
	 */
	public byte[] signWithPSSOnKimlikDogrulama(byte[] data, String pin, String pen) throws TCKKAPIException;

	/**
	 * PSS imza yapar.
	 */
	public byte[] signWithPSSOnKimlikDogrulama(byte[] data) throws TCKKAPIException;

}
