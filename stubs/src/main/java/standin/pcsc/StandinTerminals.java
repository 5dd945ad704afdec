// Stand-in for a PC/SC stack: the reader list, read from system properties on every call.
//   standin.pcsc.readers            reader ids, comma separated, in list order (e.g. "akis,eid")
//   standin.pcsc.reader.<id>.name   the reader's name (default: the id)
//   standin.pcsc.reader.<id>.card   the card in the reader: a StandinCard subclass, a simple name in package
//                                   standin.pcsc (e.g. TokenCard) or a full class name; empty = no card
//   standin.pcsc.reader.<id>.*      further keys of that card kind (see the card class)
// A reader (and its card, with the card's state) lives as long as its properties stay the same.
package standin.pcsc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

public final class StandinTerminals extends CardTerminals {

    public static final String READERS = "standin.pcsc.readers";

    public static final String READER = "standin.pcsc.reader.";

    private static final Map<String, StandinTerminal> KNOWN = new HashMap<>();

    /**
     * The readers the properties name now, in their order.
     */
    public static synchronized List<StandinTerminal> readers() throws CardException {
        List<StandinTerminal> readers = new ArrayList<>();
        for (String id : System.getProperty(READERS, "").split(",")) {
            id = id.trim();
            if (id.isEmpty()) {
                continue;
            }
            String name = System.getProperty(READER + id + ".name", id);
            String card = System.getProperty(READER + id + ".card", "").trim();
            String prefix = READER + id + ".";
            String key = new TreeMap<>(System.getProperties()).entrySet().stream().filter(e -> e.getKey().toString().startsWith(prefix))
                    .map(Object::toString).collect(Collectors.joining("\n"));
            StandinTerminal terminal = KNOWN.get(id);
            if (terminal == null || !terminal.key.equals(key)) {
                terminal = new StandinTerminal(key, name, card.isEmpty() ? null : newCard(card, id));
                KNOWN.put(id, terminal);
            }
            readers.add(terminal);
        }
        return readers;
    }

    private static StandinCard newCard(String aClass, String aId) throws CardException {
        try {
            String className = aClass.indexOf('.') < 0 ? StandinTerminals.class.getPackage().getName() + '.' + aClass : aClass;
            return (StandinCard) Class.forName(className).getConstructor(String.class).newInstance(aId);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new CardException("Stand-in card " + aClass + " of reader " + aId + ": " + e, e);
        }
    }

    @Override
    public List<CardTerminal> list(State aState) throws CardException {
        List<CardTerminal> list = new ArrayList<>();
        for (StandinTerminal terminal : readers()) {
            boolean present = terminal.isCardPresent();
            // A null state gives an empty list here, where javax.smartcardio throws
            // NullPointerException; CARD_INSERTION and CARD_REMOVAL also give an empty list, as no
            // card ever comes or goes.
            if (aState == State.ALL || (aState == State.CARD_PRESENT && present) || (aState == State.CARD_ABSENT && !present)) {
                list.add(terminal);
            }
        }
        return list;
    }

    @Override
    public boolean waitForChange(long aTimeout) throws CardException {
        // cards are never inserted or removed here
        try {
            Thread.sleep(aTimeout == 0 ? Long.MAX_VALUE : aTimeout);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
