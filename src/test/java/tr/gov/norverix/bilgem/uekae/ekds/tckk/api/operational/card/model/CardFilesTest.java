package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.VarYok;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum.RustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.KartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik.TCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.GDO;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel.VGN;

/** The e-ID card files as the card API decodes and encodes them (jobs T4, T5, T6, T9). */
class CardFilesTest {

    static final byte[] SALT = bytes(16, 0x5A);

    /** One BER element with a one-byte identifier and a definite length, written by hand. */
    static byte[] tlv(int tag, byte[]... parts) {
        byte[] content = concat(parts);
        int n = content.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n > 255) {
            out.writeBytes(new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n});
        } else if (n > 127) {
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
        return tlv(0x61, tlv(0x80, str("10000000146")), tlv(0x81, salt));
    }

    static byte[] vg2() {
        return tlv(0x62, tlv(0x80, str("ŞEYMA İPEK")), tlv(0x81, str("ÇAĞLAR")), tlv(0x82, SALT));
    }

    static byte[] vg11() {
        return tlv(0x6B, tlv(0x80, str("A01B23456")), tlv(0x81, SALT));
    }

    /** EF.GDO with the given value in its [5] (first fingerprint) element. */
    static byte[] gdo(int parmakIzi1) {
        return tlv(0x63, tlv(0x80, str("1")), tlv(0x81, str("TCKK")), tlv(0x82, str("1")), tlv(0x83, str("0")),
                tlv(0x84, str("12")), tlv(0x85, new byte[] {(byte) parmakIzi1}), tlv(0x86, new byte[] {2}),
                tlv(0x87, new byte[] {0}), tlv(0x88, new byte[] {1}), tlv(0x89, new byte[] {1}), tlv(0x8A, new byte[] {2}),
                tlv(0x8B, new byte[] {1}), tlv(0x8C, new byte[] {2}), tlv(0x8D, SALT));
    }

    @Test
    void t4ReadIdentity() throws Exception {
        TCKimlikNumarasi tckn = new TCKimlikNumarasi();
        tckn.decode(vg1(SALT));
        assertEquals(10000000146L, tckn.getTcKimlikNumarasi());
        assertArrayEquals(SALT, tckn.getSalt());

        AdiVeSoyadi ad = new AdiVeSoyadi();
        ad.decode(vg2());
        assertEquals("ŞEYMA İPEK", ad.getAd());
        assertEquals("ÇAĞLAR", ad.getSoyad());

        KartSeriNumarasi seri = new KartSeriNumarasi();
        seri.decode(vg11());
        assertEquals("A01B23456", seri.getKartSeriNumarasi());
        assertArrayEquals(SALT, seri.getSalt());
    }

    @Test
    void t5ReadCardObjects() throws Exception {
        // EF.DIR holds the application templates without an outer header; an unknown AID is skipped.
        byte[] dirFile = concat(tlv(0x61, tlv(0x4F, DIR.KB_AID), tlv(0x50, str("TCKKKB")), tlv(0x51, new byte[] {0x3F, 0, 0x3D, 0x10})),
                tlv(0x61, tlv(0x4F, bytes(5, 0x11)), tlv(0x50, str("X")), tlv(0x51, new byte[] {0x3F, 0})),
                tlv(0x61, tlv(0x4F, DIR.KD_AID), tlv(0x50, str("KD-PKCS-15")), tlv(0x51, new byte[] {0x3F, 0, 0x3D, 0})));
        DIR dir = new DIR();
        dir.decode(dirFile);
        assertEquals("TCKKKB", new String(dir.getTckkKB().getLabel(), StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[] {0x3F, 0, 0x3D, 0}, dir.getTckkKD().getPath());
        assertNull(dir.getTckkEI());
        assertSame(dirFile, DIR.getEncoded());

        GDO gdo = new GDO();
        gdo.decode(gdo(1));
        assertEquals("1", gdo.getKartTipi());
        assertEquals("TCKK", gdo.getSablonAdi());
        assertEquals("12", gdo.getSurum());
        assertEquals(VarYok.VAR, gdo.getParmakIziOnEk1());
        assertEquals(VarYok.YOK, gdo.getParmakIziOnEk2());
        assertEquals(VarYok.BELIRSIZ, gdo.getDamarIziOnEk1());
        assertEquals(VarYok.VAR, gdo.getIslakImzaOnEk());
        assertEquals(VarYok.YOK, gdo.getYuzResmiOnEk());
        assertEquals(VarYok.YOK, gdo.getAvucDamarIziOnEk2());
        assertArrayEquals(SALT, gdo.getSalt());

        // EF.VGN: 17 hashes of 32 bytes, [0]..[14] VG1..VG15, [15] GDO, [16] VG16: 578 content bytes.
        byte[][] hashes = new byte[17][];
        for (int i = 0; i < 17; i++) {
            hashes[i] = tlv(0x80 + i, bytes(32, i + 1));
        }
        byte[] vgnFile = tlv(0x62, hashes);
        assertEquals(582, vgnFile.length);
        VGN vgn = new VGN();
        vgn.decode(vgnFile);
        assertArrayEquals(bytes(32, 1), vgn.getHashVG1());
        assertArrayEquals(bytes(32, 11), vgn.getHashVG11());
        assertArrayEquals(bytes(32, 16), vgn.getHashGDO());
        assertArrayEquals(bytes(32, 17), vgn.getHashVG16());
        assertSame(vgnFile, vgn.getEncoded());
        assertArrayEquals(vgnFile, vgn.encode());
    }

    @Test
    void t6ReencodingGivesTheCardBytes() throws Exception {
        // The VGN checks hash each file's re-encoding, so decode then encode must give the file back.
        TCKimlikNumarasi tckn = new TCKimlikNumarasi();
        tckn.decode(vg1(SALT));
        assertArrayEquals(vg1(SALT), tckn.encode());
        AdiVeSoyadi ad = new AdiVeSoyadi();
        ad.decode(vg2());
        assertArrayEquals(vg2(), ad.encode());
        KartSeriNumarasi seri = new KartSeriNumarasi();
        seri.decode(vg11());
        assertArrayEquals(vg11(), seri.encode());
        GDO gdo = new GDO();
        gdo.decode(gdo(1));
        assertArrayEquals(gdo(1), gdo.encode());

        // DIR encodes its four fixed applications; the stored file is that encoding without its header.
        byte[] encoded = new DIR().encode();
        assertEquals(0x30, encoded[0]);
        assertEquals(encoded.length - 2, encoded[1]);
        DIR dir = new DIR();
        dir.decode(Arrays.copyOfRange(encoded, 2, encoded.length));
        assertArrayEquals(DIR.EI_AID, dir.getTckkEI().getAid());
        assertArrayEquals(DIR.DB_AID, dir.getTckkDB().getAid());
        assertArrayEquals(DIR.KB_AID, dir.getTckkKB().getAid());
    }

    @Test
    void t9EncodeStatusFiles() throws Exception {
        assertArrayEquals(tlv(0x60, tlv(0x80, str("İYİ GÜNLER"))), new KisiselMesaj("iyi günler").encode());
        assertArrayEquals(new byte[] {0x62, 3, (byte) 0x80, 1, 0}, new BiyometrikHataSayaci(0).encode());

        RustMesaji rust = new RustMesaji(Rust.RESIT);
        rust.setTcKimlikNumarasi(10000000146L);
        rust.setSalt(SALT);
        rust.setImza(bytes(200, 7));
        byte[] expected = tlv(0x61, tlv(0x80, new byte[] {2}), tlv(0x81, new byte[] {0, 0, 0, 2, 0x54, 0x0B, (byte) 0xE4, (byte) 0x92}),
                tlv(0x82, SALT), tlv(0x83, bytes(200, 7)));
        byte[] encoded = rust.encode();
        assertArrayEquals(expected, encoded);
        RustMesaji read = new RustMesaji();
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
