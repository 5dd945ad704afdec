// Stand-in for a smart card: the base of the stand-in card kinds. A kind extends this class, has a public
// constructor taking the reader id, reads its settings with property(..) (standin.pcsc.reader.<id>.<key>) and
// answers command APDUs in process(..). One object per reader: its state lasts across connect/disconnect.
package standin.pcsc;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

public abstract class StandinCard extends Card {

    protected final String readerId;

    private final CardChannel basicChannel = new StandinChannel(this, 0);

    private ATR atr;

    private boolean connected;

    protected StandinCard(String aReaderId) {
        readerId = aReaderId;
    }

    /**
     * The value of standin.pcsc.reader.&lt;id&gt;.&lt;aKey&gt;, or aDefault.
     */
    protected final String property(String aKey, String aDefault) {
        return System.getProperty(StandinTerminals.READER + readerId + "." + aKey, aDefault);
    }

    protected final void setATR(byte[] aAtr) {
        atr = new ATR(aAtr);
    }

    /**
     * Answers one command APDU sent on the given logical channel.
     */
    protected abstract ResponseAPDU process(int aChannel, CommandAPDU aCommand) throws CardException;

    /**
     * Called on disconnect(true): a reset loses what the card's session held (e.g. a verified PIN).
     */
    protected void reset() {
        // nothing held by default
    }

    void connect() {
        connected = true;
    }

    final ResponseAPDU transmit(int aChannel, CommandAPDU aCommand) throws CardException {
        if (!connected) {
            throw new IllegalStateException("Card is disconnected");
        }
        return process(aChannel, aCommand);
    }

    @Override
    public ATR getATR() {
        return atr;
    }

    @Override
    public String getProtocol() {
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        return basicChannel;
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
        // Unlike javax.smartcardio, where this sends MANAGE CHANNEL to open a new channel, this
        // stub always throws, so the basic channel is the only one.
        throw new CardException("Logical channels are not supported");
    }

    @Override
    public void beginExclusive() {
        // one process only
    }

    @Override
    public void endExclusive() {
        // one process only
    }

    @Override
    public byte[] transmitControlCommand(int aControlCode, byte[] aCommand) throws CardException {
        // This stub rejects every control code, where a real card passes the code on to its
        // reader's driver; EidCard overrides it for the PIN pad.
        throw new CardException("Control commands are not supported");
    }

    @Override
    public void disconnect(boolean aReset) {
        connected = false;
        if (aReset) {
            reset();
        }
    }
}
