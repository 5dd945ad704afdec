/*
 * Builds card files byte by byte with small BER helpers, compares them with what the status model
 * classes encode, and decodes one of them back. The helpers are package-visible so that
 * CardFileErrorsTest can build its broken files the same way. Every helper returns a new array, so
 * a caller can change one, as the wrong-tag case does, without affecting the others.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.RustMesaji;

/** The e-ID card status files as the card API encodes them (job T9), and the hand-written card files the error tests use. */
class CardFilesTest {

    /**
     * Sixteen bytes is the salt size the models accept; CardFileErrorsTest shows that 15 and 17
     * bytes fail.
     */
    static final byte[] SALT = bytes(16, 0x5A);

    /** One BER element with a one-byte identifier and a definite length, written by hand. */
    static byte[] tlv(int tag, byte[]... parts) {
        // The parts are joined first so that the length covers all of them.
        byte[] content = concat(parts);
        int n = content.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Contents over 127 bytes use the long form with a single length byte: 200 bytes become
        // 0x81 0xC8 followed by the data. The helper therefore serves contents of up to 255 bytes.
        if (n > 127) {
            out.writeBytes(new byte[] {(byte) 0x81, (byte) n});
        } else {
            out.write(n);
        }
        out.writeBytes(content);
        return out.toByteArray();
    }

    static byte[] str(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] bytes(int n, int fill) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) fill);
        return b;
    }

    static byte[] vg1(byte[] salt) {
        // The identity-number file: the number as [0] and the given salt as [1], inside tag 0x61.
        return tlv(0x61, tlv(0x80, str("10000000146")), tlv(0x81, salt));
    }

    /** EF.GDO with the given value in its [5] (first fingerprint) element. */
    static byte[] gdo(int parmakIzi1) {
        // Only [5] varies; the other fields hold fixed values and [13] holds SALT.
        return tlv(0x63, tlv(0x80, str("1")), tlv(0x81, str("TCKK")), tlv(0x82, str("1")), tlv(0x83, str("0")),
                tlv(0x84, str("12")), tlv(0x85, new byte[] {(byte) parmakIzi1}), tlv(0x86, new byte[] {2}),
                tlv(0x87, new byte[] {0}), tlv(0x88, new byte[] {1}), tlv(0x89, new byte[] {1}), tlv(0x8A, new byte[] {2}),
                tlv(0x8B, new byte[] {1}), tlv(0x8C, new byte[] {2}), tlv(0x8D, SALT));
    }

    @Test
    void t9EncodeStatusFiles() throws Exception {
        // The expected bytes are the message in upper case, including the Turkish dotted İ, so
        // encoding changes the text's case.
        assertArrayEquals(tlv(0x60, tlv(0x80, str("İYİ GÜNLER"))), new KisiselMesaj("iyi günler").encode());
        // A zero counter encodes as 62 03 80 01 00.
        assertArrayEquals(new byte[] {0x62, 3, (byte) 0x80, 1, 0}, new BiyometrikHataSayaci(0).encode());

        RustMesaji rust = new RustMesaji(Rust.RESIT);
        rust.setTcKimlikNumarasi(10000000146L);
        rust.setSalt(SALT);
        rust.setImza(bytes(200, 7));
        // [0] is Rust.RESIT as the single byte 2, [1] the identity number as eight bytes, [2] the
        // salt, and [3] the 200-byte signature, whose length needs the long form.
        byte[] expected = tlv(0x61, tlv(0x80, new byte[] {2}), tlv(0x81, new byte[] {0, 0, 0, 2, 0x54, 0x0B, (byte) 0xE4, (byte) 0x92}),
                tlv(0x82, SALT), tlv(0x83, bytes(200, 7)));
        byte[] encoded = rust.encode();
        assertArrayEquals(expected, encoded);
        RustMesaji read = new RustMesaji();
        // The same bytes are decoded back and must yield the type, the number and the signature
        // that went in.
        read.decode(encoded);
        assertEquals(Rust.RESIT, read.getRustMesaji());
        assertEquals(10000000146L, read.getTcKimlikNumarasi());
        assertArrayEquals(bytes(200, 7), read.getImza());
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }
}
