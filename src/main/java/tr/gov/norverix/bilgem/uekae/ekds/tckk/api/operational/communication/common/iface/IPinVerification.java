/*
 * Declares boolean checks of the Kimlik PIN, given explicitly or with no argument, and of the
 * Kimlik PUK.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IPinVerification {
    boolean verifyKimlikPin(String aPin) throws TCKKAPIException;

    boolean verifyKimlikPin() throws TCKKAPIException;

    boolean verifyKimlikPuk(String aPuk) throws TCKKAPIException;
}
