/*
 * Hands out the system, PIN, reading, certificate and signature services for a card, reports
 * whether a reader and a card are present, and declares destroy for ending the container; every
 * method may throw TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ITCKKServiceContainer
{
	public ITCKKSystemService getSystemService() throws TCKKAPIException;
	public ITCKKPinVerificationService getPinVerificationService() throws TCKKAPIException;
	public ITCKKReadingService getReadingService() throws TCKKAPIException;
	public ITCKKCertificateService getCertificateService() throws TCKKAPIException;
	public ITCKKSignatureService getSignatureService() throws TCKKAPIException;
	public boolean isCardPresent() throws TCKKAPIException;
	public boolean isCardReaderPresent() throws TCKKAPIException;

	public void destroy() throws TCKKAPIException;
}
