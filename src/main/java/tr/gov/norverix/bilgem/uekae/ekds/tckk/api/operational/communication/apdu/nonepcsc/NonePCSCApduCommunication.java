/*
 * Provides the APDU device communication over whatever ICommandTransmitter the caller supplies.
 * The constructor stores the transmitter and wraps it in a TCKKCommander. Each service getter
 * builds its service from the shared IServiceContainer on the first request and reuses that
 * instance afterwards. Card and reader presence queries throw instead of answering, reset leaves
 * all state in place, and isSecure always reports false. endSecureCommunication delegates to the
 * commander built at construction.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.nonepcsc;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.CardObjectReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.CertificateReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.DataSigner;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.PersonalInfoReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.PinVerification;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.StatusUpdater;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.SystemDataReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.SystemUpdater;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.TCKKCommander;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.iface.IApduCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICardObjectReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICertificateReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDataSigner;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPersonalInfoReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPinVerification;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IStatusUpdater;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemDataReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemUpdater;

public class NonePCSCApduCommunication implements IApduCommunication {
    /**
     * Passed to the constructor of every service this class creates; the transmitter itself is
     * never handed to those services here.
     */
    private final IServiceContainer     serviceContainer;
    /**
     * Built once from the transmitter in the constructor and never replaced, so getCommander and
     * endSecureCommunication always see a non-null commander.
     */
    private final TCKKCommander         tckkCommander;
    /**
     * Returned unchanged by getCommandTransmitter; it is also the only argument used to build the
     * commander.
     */
    private final ICommandTransmitter   commandTransmitter;

    /**
     * Service caches, each null until its getter first runs; after that the getter returns the
     * same instance on every call.
     */
    private PersonalInfoReader          personalInfoReader;
    private CertificateReader           certificateReader;
    private CardObjectReader            cardObjectReader;
    private StatusUpdater               statusUpdater;
    private SystemDataReader            systemDataReader;
    private SystemUpdater               systemUpdater;
    private DataSigner                  dataSigner;
    private PinVerification             pinVerification;


    /**
     * The two field assignments cannot throw a checked exception, so any TCKKAPIException declared
     * here can only come from building the commander, and then no instance is created.
     */
    public NonePCSCApduCommunication(IServiceContainer container, ICommandTransmitter transmitter) throws TCKKAPIException {
        serviceContainer    = container;
        commandTransmitter  = transmitter;
        tckkCommander       = new TCKKCommander(commandTransmitter);
    }


    @Override
    public TCKKCommander getCommander() {
        return tckkCommander;
    }

    @Override
    public IPersonalInfoReader getPersonalInfoReader() throws TCKKAPIException {
        // If the constructor below throws, the field stays null, so the next call tries to build
        // the reader again instead of returning a half-made one; the other getters follow the same
        // pattern.
        if (personalInfoReader == null) {
            personalInfoReader = new PersonalInfoReader(serviceContainer);
        }
        return personalInfoReader;
    }

    @Override
    public ICardObjectReader getCardObjectReader() throws TCKKAPIException {
        if (cardObjectReader == null) {
            cardObjectReader = new CardObjectReader(serviceContainer);
        }
        return cardObjectReader;
    }

    @Override
    public ICertificateReader getCertificateReader() throws TCKKAPIException {
        if (certificateReader == null) {
            certificateReader = new CertificateReader(serviceContainer);
        }
        return certificateReader;
    }

    @Override
    public IStatusUpdater getStatusUpdater() throws TCKKAPIException {
        if (statusUpdater == null) {
            statusUpdater = new StatusUpdater(serviceContainer);
        }
        return statusUpdater;
    }

    @Override
    public ISystemDataReader getSystemDataReader() throws TCKKAPIException {
        if (systemDataReader == null) {
            systemDataReader = new SystemDataReader(serviceContainer);
        }
        return systemDataReader;
    }

    @Override
    public ISystemUpdater getSystemUpdater() throws TCKKAPIException {
        if (systemUpdater == null) {
            systemUpdater = new SystemUpdater(serviceContainer);
        }
        return systemUpdater;
    }

    @Override
    public IPinVerification getPinVerification() throws TCKKAPIException {
        if (pinVerification == null) {
            pinVerification = new PinVerification(serviceContainer);
        }
        return pinVerification;
    }

    @Override
    public ICommandTransmitter getCommandTransmitter() throws TCKKAPIException {
        return commandTransmitter;
    }

    /**
     * Cached services and the commander survive this call, so getters still return the same
     * instances afterwards.
     */
    @Override
    public void reset() throws TCKKAPIException {
        // bir sey yapma
    }

    /**
     * IApduCommunication does not declare this method, so callers need this concrete type to use
     * it; it has no effect on isSecure, which stays false.
     */
    public void endSecureCommunication() throws TCKKAPIException {
        getCommander().deactivateSecureCommunication();
    }

    /**
     * Declares no checked exception, which the interface permits for an override; creation follows
     * the same lazy, retry-on-failure pattern as the other getters.
     */
    @Override
    public IDataSigner getDataSigner() {
        if (dataSigner == null) {
            dataSigner = new DataSigner(serviceContainer);
        }
        return dataSigner;
    }

    /**
     * Returns false unconditionally, whatever has been done through the commander or the
     * container.
     */
    @Override
    public boolean isSecure() {
        return false;
    }

    /**
     * Never returns a value: both this method and isCardReaderPresent throw TCKKAPIException with
     * UnsupportedOperationException, so callers must catch the exception rather than test the
     * result.
     */
    @Override
    public boolean isCardPresent() throws TCKKAPIException {
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
    }

    @Override
    public boolean isCardReaderPresent() throws TCKKAPIException {
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
    }
}
