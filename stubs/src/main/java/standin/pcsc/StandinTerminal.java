// Stand-in for a PC/SC stack: one reader of StandinTerminals, holding a stand-in card or none.
package standin.pcsc;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

public final class StandinTerminal extends CardTerminal {

    final String key;

    private final String name;

    private final StandinCard card;

    StandinTerminal(String aKey, String aName, StandinCard aCard) {
        key = aKey;
        name = aName;
        card = aCard;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Card connect(String aProtocol) throws CardException {
        // The protocol argument is ignored here, unlike javax.smartcardio, which rejects an
        // invalid protocol specification; every request gets the same card.
        if (card == null) {
            throw new CardNotPresentException("No card in reader " + name);
        }
        card.connect();
        return card;
    }

    @Override
    public boolean isCardPresent() {
        return card != null;
    }

    @Override
    public boolean waitForCardPresent(long aTimeout) {
        return isCardPresent();
    }

    @Override
    public boolean waitForCardAbsent(long aTimeout) {
        return !isCardPresent();
    }

    @Override
    public String toString() {
        return "Stand-in reader: " + name;
    }
}
