/*
 * Declares three status operations: updateKisiselMesaj takes a string, while updateRustMesaji and
 * resetBiyometrikHataSayaci take no arguments.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface IStatusUpdater {
    void    updateKisiselMesaj(String aKisiselMesaj) throws TCKKAPIException;

    void    updateRustMesaji() throws TCKKAPIException;

    void    resetBiyometrikHataSayaci() throws TCKKAPIException;
}
