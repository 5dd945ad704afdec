/*
 * Holds seventeen fixed-size hash slots (VG1 to VG16 plus a GDO slot) and converts them to and
 * from BER bytes through the generated Asn1VGN class. Each slot is a final 32-byte array allocated
 * once; setters copy into it, and getters return the array itself. decode parses the bytes and
 * feeds each component through its setter. It then keeps the input array as the cached encoding.
 * encode rebuilds the bytes from the slots and refreshes that cache. getEncoded returns the cache,
 * calling encode only when nothing has been cached yet.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import org.bouncycastle.util.encoders.Hex;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.temel.Asn1VGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IVGN;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;

public class VGN implements IVGN {
    /**
     * Every slot is exactly this many bytes; the VG setters copy only from arrays of exactly this
     * length.
     */
    public static final int HASH_LENGTH = 32;
    /**
     * Because the arrays are final and the getters hand them out directly, a caller writing into a
     * returned array changes this object and its next encode output.
     */
    private final byte[] hashVG1 = new byte[HASH_LENGTH];
    private final byte[] hashVG2 = new byte[HASH_LENGTH];
    private final byte[] hashVG3 = new byte[HASH_LENGTH];
    private final byte[] hashVG4 = new byte[HASH_LENGTH];
    private final byte[] hashVG5 = new byte[HASH_LENGTH];
    private final byte[] hashVG6 = new byte[HASH_LENGTH];
    private final byte[] hashVG7 = new byte[HASH_LENGTH];
    private final byte[] hashVG8 = new byte[HASH_LENGTH];
    private final byte[] hashVG9 = new byte[HASH_LENGTH];
    private final byte[] hashVG10 = new byte[HASH_LENGTH];
    private final byte[] hashVG11 = new byte[HASH_LENGTH];
    private final byte[] hashVG12 = new byte[HASH_LENGTH];
    private final byte[] hashVG13 = new byte[HASH_LENGTH];
    private final byte[] hashVG14 = new byte[HASH_LENGTH];
    private final byte[] hashVG15 = new byte[HASH_LENGTH];
    /**
     * Declared between VG15 and VG16, the same position the GDO hash takes in decode and in the
     * Asn1VGN constructor call.
     */
    private final byte[] hashVGDO = new byte[HASH_LENGTH];
    private final byte[] hashVG16 = new byte[HASH_LENGTH];

    /**
     * Set by decode to the caller's input array or by encode to the new bytes; the setters never
     * clear it, so it can differ from the slots after a setter call.
     */
    private byte[] encoded;

    @Override
    public byte[] getHashVG1() {
        return hashVG1;
    }

    /**
     * A null argument or one whose length is not exactly 32 is ignored without error, leaving the
     * slot unchanged; for example, a 31-byte or 33-byte array changes nothing. The same rule holds
     * for every VG setter.
     */
    public void setHashVG1(byte[] hashVG1) {
        if (hashVG1 != null && hashVG1.length == HASH_LENGTH) {
            System.arraycopy(hashVG1, 0, this.hashVG1, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG2() {
        return hashVG2;
    }

    public void setHashVG2(byte[] hashVG2) {
        if (hashVG2 != null && hashVG2.length == HASH_LENGTH) {
            System.arraycopy(hashVG2, 0, this.hashVG2, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG3() {
        return hashVG3;
    }

    public void setHashVG3(byte[] hashVG3) {
        if (hashVG3 != null && hashVG3.length == HASH_LENGTH) {
            System.arraycopy(hashVG3, 0, this.hashVG3, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG4() {
        return hashVG4;
    }

    public void setHashVG4(byte[] hashVG4) {
        if (hashVG4 != null && hashVG4.length == HASH_LENGTH) {
            System.arraycopy(hashVG4, 0, this.hashVG4, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG5() {
        return hashVG5;
    }

    public void setHashVG5(byte[] hashVG5) {
        if (hashVG5 != null && hashVG5.length == HASH_LENGTH) {
            System.arraycopy(hashVG5, 0, this.hashVG5, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG6() {
        return hashVG6;
    }

    public void setHashVG6(byte[] hashVG6) {
        if (hashVG6 != null && hashVG6.length == HASH_LENGTH) {
            System.arraycopy(hashVG6, 0, this.hashVG6, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG7() {
        return hashVG7;
    }

    public void setHashVG7(byte[] hashVG7) {
        if (hashVG7 != null && hashVG7.length == HASH_LENGTH) {
            System.arraycopy(hashVG7, 0, this.hashVG7, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG8() {
        return hashVG8;
    }

    public void setHashVG8(byte[] hashVG8) {
        if (hashVG8 != null && hashVG8.length == HASH_LENGTH) {
            System.arraycopy(hashVG8, 0, this.hashVG8, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG9() {
        return hashVG9;
    }

    public void setHashVG9(byte[] hashVG9) {
        if (hashVG9 != null && hashVG9.length == HASH_LENGTH) {
            System.arraycopy(hashVG9, 0, this.hashVG9, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG10() {
        return hashVG10;
    }

    public void setHashVG10(byte[] hashVG10) {
        if (hashVG10 != null && hashVG10.length == HASH_LENGTH) {
            System.arraycopy(hashVG10, 0, this.hashVG10, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG11() {
        return hashVG11;
    }

    public void setHashVG11(byte[] hashVG11) {
        if (hashVG11 != null && hashVG11.length == HASH_LENGTH) {
            System.arraycopy(hashVG11, 0, this.hashVG11, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG12() {
        return hashVG12;
    }

    public void setHashVG12(byte[] hashVG12) {
        if (hashVG12 != null && hashVG12.length == HASH_LENGTH) {
            System.arraycopy(hashVG12, 0, this.hashVG12, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG13() {
        return hashVG13;
    }

    public void setHashVG13(byte[] hashVG13) {
        if (hashVG13 != null && hashVG13.length == HASH_LENGTH) {
            System.arraycopy(hashVG13, 0, this.hashVG13, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG14() {
        return hashVG14;
    }

    public void setHashVG14(byte[] hashVG14) {
        if (hashVG14 != null && hashVG14.length == HASH_LENGTH) {
            System.arraycopy(hashVG14, 0, this.hashVG14, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG15() {
        return hashVG15;
    }

    public void setHashVG15(byte[] hashVG15) {
        if (hashVG15 != null && hashVG15.length == HASH_LENGTH) {
            System.arraycopy(hashVG15, 0, this.hashVG15, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashVG16() {
        return hashVG16;
    }

    public void setHashVG16(byte[] hashVG16) {
        if (hashVG16 != null && hashVG16.length == HASH_LENGTH) {
            System.arraycopy(hashVG16, 0, this.hashVG16, 0, HASH_LENGTH);
        }
    }

    @Override
    public byte[] getHashGDO() {
        return hashVGDO;
    }

    public void setHashGDO(byte[] hashGDO) {
        // Unlike the VG setters, no check is made: a null argument throws NullPointerException and
        // an array shorter than 32 bytes throws IndexOutOfBoundsException. A longer array has only
        // its first 32 bytes copied.
        System.arraycopy(hashGDO, 0, hashVGDO, 0, HASH_LENGTH);
    }

    @Override
    public void decode(byte[] data) throws TCKKDataModelException {
        // The decode buffer is created outside the try, so only the parse and the setter steps
        // below are wrapped in TCKKDataModelException.
        Asn1VGN vgn = new Asn1VGN();
        Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
        try {
            vgn.decode(decBuf);

            // Because the VG setters skip wrong-length values, a decoded hash of the wrong size
            // leaves that slot with its previous bytes and raises no error.
            setHashVG1(vgn.getOzetVG1().value);
            setHashVG2(vgn.getOzetVG2().value);
            setHashVG3(vgn.getOzetVG3().value);
            setHashVG4(vgn.getOzetVG4().value);
            setHashVG5(vgn.getOzetVG5().value);
            setHashVG6(vgn.getOzetVG6().value);
            setHashVG7(vgn.getOzetVG7().value);
            setHashVG8(vgn.getOzetVG8().value);
            setHashVG9(vgn.getOzetVG9().value);
            setHashVG10(vgn.getOzetVG10().value);
            setHashVG11(vgn.getOzetVG11().value);
            setHashVG12(vgn.getOzetVG12().value);
            setHashVG13(vgn.getOzetVG13().value);
            setHashVG14(vgn.getOzetVG14().value);
            setHashVG15(vgn.getOzetVG15().value);
            // This component goes through setHashGDO, so a short or missing GDO hash throws here
            // and is reported through the catch below. The slots set before it keep their new
            // values.
            setHashGDO(vgn.getOzetGDO().value);
            setHashVG16(vgn.getOzetVG16().value);

            // Reached only after every setter call has returned, so a failure part way leaves the
            // previous cache in place. The caller's array is stored as given.
            encoded = data;

        } catch (Exception e) {
            // Catches every Exception, including those from setHashGDO, and wraps it with the
            // original as cause.
            throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
        }

    }

    @Override
    public byte[] encode() throws TCKKDataModelException {
        Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();
        try {
            // Passes the live slot arrays in the fixed order VG1 to VG15, then GDO, then VG16;
            // that order must match Asn1VGN's constructor.
            Asn1VGN vgn = new Asn1VGN(hashVG1, hashVG2, hashVG3, hashVG4, hashVG5, hashVG6, hashVG7, hashVG8, hashVG9, hashVG10,
                    hashVG11, hashVG12, hashVG13, hashVG14, hashVG15, hashVGDO, hashVG16);

            vgn.encode(encBuf);
            // Each successful encode replaces the cache, which brings getEncoded back in line with
            // the current slot contents.
            encoded = encBuf.getMsgCopy();
            return encoded;
        } catch (Asn1Exception e) {
            // Only Asn1Exception is wrapped; on failure the cache keeps its earlier value.
            throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
        }
    }

    // Returns the cached encoding, encoding the current hashes on first use.
    public byte[] getEncoded() throws TCKKDataModelException {

        // The cache is rebuilt only when empty, so after setter calls following a decode or encode
        // this returns the older bytes until encode is called again.
        if (encoded == null) {
            encode();
        }
        return encoded;
    }

    @Override
    public String toString() {

        // Each 32-byte slot prints as 64 hex characters on its own labelled line, in declaration
        // order with the GDO hash before VG16; the cached encoding is not printed.
        return "VGN :\n" + "HASH VG1 :" + Hex.toHexString(hashVG1) + "\nHASH VG2 :" + Hex.toHexString(hashVG2)
                + "\nHASH VG3 :" + Hex.toHexString(hashVG3) + "\nHASH VG4 :" + Hex.toHexString(hashVG4)
                + "\nHASH VG5 :" + Hex.toHexString(hashVG5) + "\nHASH VG6 :" + Hex.toHexString(hashVG6)
                + "\nHASH VG7 :" + Hex.toHexString(hashVG7) + "\nHASH VG8 :" + Hex.toHexString(hashVG8)
                + "\nHASH VG9 :" + Hex.toHexString(hashVG9) + "\nHASH VG10 :" + Hex.toHexString(hashVG10)
                + "\nHASH VG11 :" + Hex.toHexString(hashVG11) + "\nHASH VG12 :" + Hex.toHexString(hashVG12)
                + "\nHASH VG13 :" + Hex.toHexString(hashVG13) + "\nHASH VG14 :" + Hex.toHexString(hashVG14)
                + "\nHASH VG15 :" + Hex.toHexString(hashVG15) + "\nHASH GDO  :" + Hex.toHexString(hashVGDO)
                + "\nHASH VG16 :" + Hex.toHexString(hashVG16);

    }
}
