/*
 * Exercises SmartCardOp's reader, ATR and card-type lookups over readers that SoftHsmToken
 * publishes through system properties. The token is built once for the class; each test adds its
 * own readers, and the AfterEach removes them so no test sees another's. Slot lookups reach the
 * SoftHSM2 token through the AKIS driver link, so only a reader named after the token's slot
 * yields a real slot.
 */
package tr.gov.quabeto.kep.signature.norverix.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.smartcardio.CardTerminal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;
import tr.gov.norverix.uekae.esya.api.smartcard.config.SmartCardConfigParser;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.Application;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;
import tr.gov.quabeto.kep.signature.norverix.smartcard.SoftHsmToken;

class SmartCardOpTest {

    /**
     * getATRHashValue must return exactly this lower-case hex text for the reader that insertCard
     * fills.
     */
    private static final String AKIS_ATR = "3b9f978131fe4580655443d3228231c073f621808105d3";

    private static SoftHsmToken token;

    @BeforeAll
    static void makeToken() throws Exception {
        token = SoftHsmToken.get();
    }

    @AfterEach
    void removeReaders() {
        SoftHsmToken.removeReaders();
    }

    @Test
    void LC1_readerAtrCardTypeAndSlot() throws Exception {
        String reader = token.insertCard();

        List<CardTerminal> terminals = SmartCardOp.getCardTerminalList();
        assertEquals(1, terminals.size());
        assertEquals(AKIS_ATR, SmartCardOp.getATRHashValue(reader));
        assertSame(CardType.AKIS, SmartCardOp.getSmartCardType(terminals.get(0)));

        // One reader gives one slot and type pair, and the slot is the token's because the reader
        // name carries its slot description.
        List<Pair<Long, CardType>> cards = SmartCardOp.findCardTypesAndSlots();
        assertEquals(1, cards.size());
        assertEquals(token.slot, cards.get(0).first());
        assertSame(CardType.AKIS, cards.get(0).second());
        // getTerminalName maps the slot back to the driver's slot description, the same text
        // insertCard put into the reader name.
        assertEquals(token.slotDescription, SmartCardOp.getTerminalName(CardType.AKIS, token.slot));
    }

    @Test
    void readerNotNamedAfterASlotGivesNoSlot() throws Exception {
        // A known ATR in a reader whose name has no slot description still yields the card type,
        // but the slot comes back as -1.
        SoftHsmToken.reader("other", "Another Reader 0", AKIS_ATR);

        Pair<Long, CardType> card = SmartCardOp.getSlotAndCardType();
        assertEquals(-1L, card.first());
        assertSame(CardType.AKIS, card.second());
    }

    @Test
    void unknownCardFailsTheWholeList() throws Exception {
        token.insertCard();
        // A second reader holds an ATR no card type claims; that one reader makes
        // findCardTypesAndSlots throw for the whole list rather than skip it.
        SoftHsmToken.reader("unknown", "Unknown Card Reader", "3B0200FF");

        assertSame(CardType.UNKNOWN, SmartCardOp.getCardTypeFromATR("3b0200ff"));
        // UNKNOWN has no PKCS#11 driver, so its slot cannot be looked up
        assertThrows(SmartCardException.class, SmartCardOp::findCardTypesAndSlots);
    }

    @Test
    void cardTypeFromAtrOfAnApplication() throws Exception {
        assertSame(CardType.AKIS, SmartCardOp.getCardTypeFromATR(AKIS_ATR, Application.ESIGN));
        assertSame(CardType.ALADDIN, SmartCardOp.getCardTypeFromATR("3b7f96000080318065b0846160fb120ffd829000", Application.ESIGN));
        assertSame(CardType.UNKNOWN, SmartCardOp.getCardTypeFromATR("3b0200ff", Application.ESIGN));

        // a further ATR from the smart-card config
        CardType.applyCardTypeConfig(new SmartCardConfigParser().readConfig(stream(
                "<smartcard-config><cardtype name='AKIS'><atr>3B0201AA</atr></cardtype></smartcard-config>")));
        // applyCardTypeConfig is a static call, so the added ATR stays known to CardType for the
        // rest of the JVM, not just this test.
        assertSame(CardType.AKIS, SmartCardOp.getCardTypeFromATR("3b0201aa", Application.ESIGN));
    }

    /**
     * Config text turned into UTF-8 bytes for readConfig.
     */
    private static ByteArrayInputStream stream(String aText) {
        return new ByteArrayInputStream(aText.getBytes(StandardCharsets.UTF_8));
    }
}
