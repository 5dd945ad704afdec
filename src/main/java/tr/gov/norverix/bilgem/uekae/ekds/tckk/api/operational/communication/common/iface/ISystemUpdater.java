/*
 * Declares Kimlik PIN and PUK changes: a PIN change from the old PIN or from the PUK, and a PUK
 * change with or without the old PUK.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ISystemUpdater {
    void    changeKimlikPin(String aOldPin, String aNewPin) throws TCKKAPIException;

    void    changeKimlikPinWithPuk(String aKimlikPuk, String aNewKimlikPin) throws TCKKAPIException;

    void    changeKimlikPuk(String aOldPuk, String aNewPuk) throws TCKKAPIException;

    void    changeKimlikPuk(String aNewPuk) throws TCKKAPIException;
}
