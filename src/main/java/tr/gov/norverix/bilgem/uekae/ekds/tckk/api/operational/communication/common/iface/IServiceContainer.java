/*
 * Extends ITCKKServiceContainer with access to the device communication, with
 * startStdRoleAuthentication and startKecRoleAuthentication, and with starting, querying and
 * ending secure communication; its isSecure is declared separately from the one on
 * IDeviceCommunication.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.ITCKKServiceContainer;

public interface IServiceContainer extends ITCKKServiceContainer {
    IDeviceCommunication    getCommunicationInterface();

    void                    startStdRoleAuthentication() throws TCKKAPIException;
    
    void                    startKecRoleAuthentication() throws TCKKAPIException;

    void                    startSecureCommunication() throws TCKKAPIException;


    boolean                 isSecure();

    void                    endSecureCommunication() throws TCKKAPIException;
}
