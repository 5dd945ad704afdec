/*
 * Checks that the card model classes turn ASN.1 runtime failures into a TCKKDataModelException.
 * That exception carries the Asn1Exception error code, a message naming decode or encode, and the
 * runtime's specific exception as its cause. Broken files are built by hand with the helpers from
 * CardFilesTest, each one breaking a single rule: tag, size, presence, order or enumeration value.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.CardFilesTest.SALT;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.CardFilesTest.bytes;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.CardFilesTest.gdo;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.CardFilesTest.str;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.CardFilesTest.tlv;
import static tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.CardFilesTest.vg1;

import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidEnumException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.GDO;

/** The rules the card types enforce, seen through the model classes. */
class CardFileErrorsTest {

    private static void fails(String message, Class<? extends Asn1Exception> cause, Executable job) {
        // The cause is checked with assertInstanceOf, so a subclass of the given class also
        // passes; giving Asn1Exception itself accepts any ASN.1 failure.
        TCKKDataModelException e = assertThrows(TCKKDataModelException.class, job);
        assertEquals(message, e.getMessage());
        assertEquals(TCKKAPIError.Asn1Exception.getErrorCode(), e.getErrorCode());
        assertInstanceOf(cause, e.getCause());
    }

    private static void decodeFails(Class<? extends Asn1Exception> cause, byte[] file) {
        // The plain decode cases all use TCKimlikNumarasi, whose file vg1 builds as tag 0x61
        // holding the number as [0] and the salt as [1].
        fails("Bilgiler decode edilemedi", cause, () -> new TCKimlikNumarasi().decode(file));
    }

    @Test
    void decodeRejectsBrokenFiles() {
        byte[] wrongTag = vg1(SALT);
        // 0x62 replaces the 0x61 outer tag that vg1 writes, so the decoder meets an unexpected
        // tag.
        wrongTag[0] = 0x62;
        decodeFails(Asn1Exception.class, wrongTag);
        // In turn: a 15-byte salt, a 12-digit number, a missing salt, and a second [0] after [1];
        // each must yield the named cause.
        decodeFails(Asn1ConsVioException.class, vg1(bytes(15, 1)));
        decodeFails(Asn1ConsVioException.class, tlv(0x61, tlv(0x80, str("123456789012")), tlv(0x81, SALT)));
        decodeFails(Asn1MissingRequiredException.class, tlv(0x61, tlv(0x80, str("1"))));
        decodeFails(Asn1SeqOrderException.class, tlv(0x61, tlv(0x80, str("1")), tlv(0x81, SALT), tlv(0x80, str("2"))));
        // A counter of 31 is out of bounds on decode as well as on encode, while 0 encodes in
        // CardFilesTest.
        fails("Bilgiler decode edilemedi", Asn1ConsVioException.class,
                () -> new BiyometrikHataSayaci().decode(new byte[] {0x62, 3, (byte) 0x80, 1, 31}));
        // The first fingerprint element [5] holds 3, which the GDO enumeration rejects.
        fails("Bilgiler decode edilemedi", Asn1InvalidEnumException.class, () -> new GDO().decode(gdo(3)));
    }

    @Test
    void encodeRejectsValuesOutOfBounds() {
        // Values out of bounds are rejected when encoding, with the encode message: a counter of
        // 31 and a 65-character message.
        fails("Bilgiler encode edilemedi", Asn1ConsVioException.class, () -> new BiyometrikHataSayaci(31).encode());
        fails("Bilgiler encode edilemedi", Asn1ConsVioException.class, () -> new KisiselMesaj("x".repeat(65)).encode());
        // The number itself is valid, since vg1 uses it; only the 17-byte salt, one byte more than
        // the 16-byte SALT that works elsewhere, breaks the bounds.
        TCKimlikNumarasi tckn = new TCKimlikNumarasi(10000000146L);
        tckn.setSalt(bytes(17, 1));
        fails("Bilgiler encode edilemedi", Asn1ConsVioException.class, tckn::encode);
    }
}
