/*
 * Opens an APDU channel to the card in one reader slot and hands out helper objects that run card
 * operations over it. The constructor asks TokenManager for the slot's command transmitter and
 * wraps it in a single TCKKCommander. Each helper returned by a getter is built from the service
 * container and fetches that commander back through the container's communication interface, so
 * all helpers share its selection and secure-messaging state. Helpers are created on first request
 * and then reused. reset closes the terminal, and the presence checks look the terminal up again
 * by slot on every call.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.iface.IApduCommunication;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.apdu.util.TokenManager;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICardObjectReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ICertificateReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IDataSigner;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPersonalInfoReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IPinVerification;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IStatusUpdater;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemDataReader;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.ISystemUpdater;

public final class ApduCommunication implements IApduCommunication {


    private final IServiceContainer serviceContainer;
    /**
     * This is the only commander for the channel. Helpers reach it through the service container
     * rather than creating their own, so an application one helper selects stays selected for the
     * next helper.
     */
    private final TCKKCommander tckkCommander;
    /**
     * Each helper field stays null until its getter is first called; after that, every call
     * returns the same instance.
     */
    private PersonalInfoReader personalInfoReader;
    private CardObjectReader cardObjectReader;
    private StatusUpdater statusUpdater;
    private CertificateReader certificateReader;
    private SystemDataReader systemDataReader;
    private SystemUpdater systemUpdater;
    private DataSigner dataSigner;
    private PinVerification pinVerification;
    private ICommandTransmitter commandTransmitter;
    /**
     * Reader slot index, used once to get the transmitter and again by each presence check.
     */
    private int slot = 0;

    public ApduCommunication(IServiceContainer serviceContainer, int slot) throws CardException, TCKKAPIException {
        this.serviceContainer = serviceContainer;
        // The transmitter is fetched before the commander is built because the commander wraps it;
        // if TokenManager throws, construction fails before any commander exists.
        commandTransmitter = TokenManager.getCommandTransmitter(slot, false);
        tckkCommander = new TCKKCommander(commandTransmitter);
        this.slot = slot;
    }

    @Override
    public TCKKCommander getCommander() {
        return tckkCommander;
    }

    @Override
    public IPersonalInfoReader getPersonalInfoReader() throws TCKKAPIException {

        if (personalInfoReader == null) {
            // The reader's base constructor reads the commander from
            // serviceContainer.getCommunicationInterface(), so by now the container must return an
            // IApduCommunication whose commander is meant to be used.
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
    public IDataSigner getDataSigner() {
        if (dataSigner == null) {
            dataSigner = new DataSigner(serviceContainer);
        }

        return dataSigner;
    }

    @Override
    public ICommandTransmitter getCommandTransmitter() throws TCKKAPIException {
        return commandTransmitter;
    }

    @Override
    public void reset() throws TCKKAPIException {

        try {
            // Closes the terminal through the transmitter and rethrows any exception, checked or
            // not, as AkisException. The commander keeps the same transmitter, and nothing here
            // fetches a new one.
            commandTransmitter.closeCardTerminal();
        } catch (Exception ex) {

            throw new TCKKAPIException(TCKKAPIError.AkisException, ex);
        }
    }

    public void endSecureCommunication() throws TCKKAPIException {

        // Delegates to the shared commander, so secure messaging ends for every helper on this
        // channel.
        getCommander().deactivateSecureCommunication();

    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public boolean isCardPresent() throws TCKKAPIException {

        try {

            // The terminal is looked up on each call, so a reader removed after construction
            // reports no card. A null terminal yields false without being queried, and a
            // CardException also ends in false.
            CardTerminal cardTerminal = TokenManager.getCardTerminal(slot);

            return cardTerminal != null && cardTerminal.isCardPresent();

        } catch (CardException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isCardReaderPresent() throws TCKKAPIException {

        try {

            // True only when TokenManager returns a terminal for the slot; a CardException yields
            // false.
            return TokenManager.getCardTerminal(slot) != null ? true : false;

        } catch (CardException ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
