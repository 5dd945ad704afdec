/*
 * Defines the device communication contract. Getters hand out reader, updater, signer and PIN
 * verification services alongside the raw ICommandTransmitter. It also declares reset, a
 * secure-state flag and card and reader presence queries. Every method except isSecure may throw
 * TCKKAPIException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

@SuppressWarnings("unused")
public interface IDeviceCommunication {

    IPersonalInfoReader     getPersonalInfoReader() throws TCKKAPIException;

    ICardObjectReader       getCardObjectReader() throws TCKKAPIException;

    ICertificateReader      getCertificateReader() throws TCKKAPIException;

    IStatusUpdater          getStatusUpdater() throws TCKKAPIException;

    ISystemDataReader       getSystemDataReader() throws TCKKAPIException;

    IDataSigner             getDataSigner() throws TCKKAPIException;

    ISystemUpdater          getSystemUpdater() throws TCKKAPIException;

    IPinVerification        getPinVerification() throws TCKKAPIException;


    ICommandTransmitter     getCommandTransmitter() throws TCKKAPIException;

    void                    reset() throws TCKKAPIException;

    boolean                 isSecure();

    boolean                 isCardPresent() throws TCKKAPIException;

    boolean                 isCardReaderPresent() throws TCKKAPIException;
}
