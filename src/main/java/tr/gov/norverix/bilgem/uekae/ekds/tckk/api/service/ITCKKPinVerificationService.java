/*
 * Declares boolean checks of the card's kimlik PIN, taking the PIN alone, the PIN with a pen
 * value, or no argument, plus a PUK check.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ITCKKPinVerificationService
{

	boolean verifyKimlikPin(String kimlikPin) throws TCKKAPIException;

	boolean verifyKimlikPin(String kimlikPin, String pen) throws TCKKAPIException;

	boolean verifyKimlikPin() throws TCKKAPIException;

	boolean verifyKimlikPuk(String puk) throws TCKKAPIException;
}
