/*
 * Describes a card directory of four application entries, each an AID, label and path held in
 * UygulamaNesnesi, and converts it to and from a BER-encoded Asn1DIR sequence. encode always
 * writes the four constant entries and overwrites the instance fields with them. decode reads a
 * stored form that lacks the outer two-byte header, then assigns each element to a field by
 * matching its AID. A static cache shared by all instances holds the header-less bytes. getEncoded
 * fills the cache from a fresh encode on first use, and a successful decode replaces it with the
 * data just read.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.temel;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import java.util.Arrays;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1UygulamaNesnesi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.temel.Asn1DIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.temel.IDIR;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.genel.UygulamaNesnesi;

public class DIR implements IDIR{

    /**
     * decode compares an element's AID against these four public AIDs with Arrays.equals, and
     * encode writes each AID together with the label and path that share its prefix.
     */
    public static final byte[] KB_AID = new byte[]{
                    (byte) 0xD9, 0x72, 0x00, 0x00, 0x01, 0x54, 0x43, 0x4B, 0x4B, 0x4B, 0x42    // D97200000154434B4B4B42
            };
    public static final byte[] DB_AID = new byte[]{
                    (byte) 0xD9, 0x72, 0x00, 0x00, 0x01, 0x54, 0x43, 0x4B, 0x4B, 0x44, 0x42  // D97200000154434B4B4442
            } ;
    public static final byte[] KD_AID = new byte[]{
                    (byte) 0xA0, 0x00, 0x00, 0x00, 0x63, 0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35   // A000000063504B43532D3135
            };
    /**
     * This array ends with the same twelve bytes as KD_AID, but Arrays.equals compares whole
     * arrays, so the two never match each other.
     */
    public static final byte[] EI_AID = new byte[]{
            0x45, 0x49, (byte) 0xA0, 0x00, 0x00, 0x00, 0x63, 0x50, 0x4B, 0x43, 0x53,
            0x2D, 0x31, 0x35
    };
    /**
     * Only encode uses the labels and paths below. decode keeps whatever label and path the
     * decoded element carries.
     */
    private static final byte[] KD_LABEL = new byte[]{
                    0x4B, 0x44, 0x2D, 0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35
            };    // 4B442D504B43532D3135
    private static final byte[] KD_PATH = new byte[]{
                    0x3F, 0x00, 0x3D, 0x00
            };                                        // 3F003D00
    private static final byte[] EI_LABEL = new byte[]{
                    0x50, 0x4B, 0x43, 0x53, 0x2D, 0x31, 0x35
            };                        // 504B43532D3135
    private static final byte[] EI_PATH = new byte[]{
                    0x3F, 0x00, 0x3D, 0x01
            };                                        // 3F003D01
    private static final byte[] KB_LABEL = new byte[]{
                    0x54, 0x43, 0x4B, 0x4B, 0x4B, 0x42
            };                                                    // 54434B4B4B42
    private static final byte[] KB_PATH = new byte[]{
                    0x3F, 0x00, 0x3D, 0x10
            };                                        // 3F003D10
    private static final byte[] DB_LABEL = new byte[]{
                    0x54, 0x43, 0x4B, 0x4B, 0x44, 0x42
            };                                                    // 54434B4B4442
    private static final byte[] DB_PATH = new byte[]{
                    0x3F, 0x00, 0x3D, 0x30
            };                                        // 3F003D30


    /**
     * Static, so it is shared by all DIR instances. It stays null until getEncoded or a successful
     * decode sets it.
     */
    private static byte[] encodedCache;

    /**
     * These fields stay null until encode runs or decode meets an element with the matching AID.
     * decode leaves a field untouched when no element carries its AID.
     */
    private UygulamaNesnesi tckkKDU;
    private UygulamaNesnesi tckkEImza;
    private UygulamaNesnesi tckkKB;
    private UygulamaNesnesi tckkDB;

    /**
     * Drops the first two bytes of the full encoding, which are the tag and a single length byte,
     * so the result matches the header-less form that decode accepts. For example, a 100-byte
     * encoding yields a 98-byte cache. The cached array itself is returned, not a copy.
     */
    public static byte[] getEncoded() throws TCKKDataModelException{
        if(encodedCache == null){
            // The first fill comes from a throwaway instance holding the constant entries, never
            // from the fields of an existing instance.
            byte[] dir = new DIR().encode();
            encodedCache = new byte[dir.length-2];
            System.arraycopy(dir,2,encodedCache,0,encodedCache.length);
        }
        return encodedCache;
    }

    public DIR() {
    }

    @Override
    public UygulamaNesnesi getTckkKD() {
        return tckkKDU;
    }

    private void setTckkKD(UygulamaNesnesi tckkKD) {
        tckkKDU = tckkKD;
    }

    @Override
    public UygulamaNesnesi getTckkEI() {
        return tckkEImza;
    }

    private void setTckkEI(UygulamaNesnesi tckkEI) {
        tckkEImza = tckkEI;
    }

    @Override
    public UygulamaNesnesi getTckkKB() {
        return tckkKB;
    }

    public void setTckkKB(UygulamaNesnesi tckkKB) {
        this.tckkKB = tckkKB;
    }

    @Override
    public UygulamaNesnesi getTckkDB() {
        return tckkDB;
    }

    public void setTckkDB(UygulamaNesnesi tckkDB) {
        this.tckkDB = tckkDB;
    }

    @Override
	public void decode(byte[] data) throws TCKKDataModelException {
        Asn1DIR dir = new Asn1DIR();

        // Restores the header the stored form omits: a tag byte and a single length byte. For 20
        // data bytes the buffer is 22 bytes and starts 0x30, 0x14. One length byte holds the short
        // form only, so data is expected to be at most 127 bytes.
        byte[] actualDir = new byte[data.length+2];
        actualDir[0] = 0x30;
        actualDir[1] = (byte) data.length;
        System.arraycopy(data,0,actualDir,2,data.length);

        Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(actualDir);
        try {
            dir.decode(decBuf);
            Asn1UygulamaNesnesi[] elements = dir.getElements();
            // An element whose AID matches none of the four constants is skipped. If two elements
            // share an AID, the later one replaces the earlier.
            for (int i = 0; i < elements.length; i++) {
                Asn1UygulamaNesnesi element = elements[i];
                byte[] aid = element.getAid().value;
                byte[] label = element.getLabel().value;
                byte[] path = element.getPath().value;
                if (Arrays.equals(aid, KD_AID))
                    tckkKDU = new UygulamaNesnesi(aid, label, path);
                else if (Arrays.equals(aid, EI_AID))
                    tckkEImza = new UygulamaNesnesi(aid, label, path);
                else if (Arrays.equals(aid, KB_AID))
                    setTckkKB(new UygulamaNesnesi(aid, label, path));
                else if (Arrays.equals(aid, DB_AID))
                    setTckkDB(new UygulamaNesnesi(aid, label, path));
            }
            // This line runs only after every element has been read, so a failed decode leaves the
            // earlier cache in place. The caller's array is stored without copying, so later
            // changes to that array change what getEncoded returns.
            encodedCache = data;
        } catch (Exception e) {
			throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
		}
    }

    @Override
	public byte[] encode() throws TCKKDataModelException {
        Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();
        try {
            // Values set through setTckkKB, setTckkDB or an earlier decode are discarded, because
            // all four fields are reset to the constant entries before encoding.
            tckkKDU = new UygulamaNesnesi(KD_AID, KD_LABEL, KD_PATH);
            tckkEImza = new UygulamaNesnesi(EI_AID, EI_LABEL, EI_PATH);
            tckkKB = new UygulamaNesnesi(KB_AID, KB_LABEL, KB_PATH);
            tckkDB = new UygulamaNesnesi(DB_AID, DB_LABEL, DB_PATH);
            Asn1UygulamaNesnesi kd = new Asn1UygulamaNesnesi(tckkKDU.getAid(), tckkKDU.getLabel(), tckkKDU.getPath());
            Asn1UygulamaNesnesi ei = new Asn1UygulamaNesnesi(tckkEImza.getAid(), tckkEImza.getLabel(), tckkEImza.getPath());
            Asn1UygulamaNesnesi kb = new Asn1UygulamaNesnesi(tckkKB.getAid(), tckkKB.getLabel(), tckkKB.getPath());
            Asn1UygulamaNesnesi db = new Asn1UygulamaNesnesi(tckkDB.getAid(), tckkDB.getLabel(), tckkDB.getPath());
           
            // The sequence order is KD, EI, KB, DB, while toString prints the entries in a
            // different order.
            Asn1UygulamaNesnesi elements[] = {kd, ei, kb, db};
            new Asn1DIR(elements).encode(encBuf);
            return encBuf.getMsgCopy();       
        } catch (Asn1Exception e) {
			throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
		}
    }

    @Override
	public String toString() {
        // A field that is still null is printed as the text "null".
        StringBuilder sb = new StringBuilder();

        return sb
                .append("TckkKD").append("\n")
                .append(tckkKDU).append("\n")
                .append("TckkKB").append("\n")
                .append(tckkKB).append("\n")
                .append("TckkDB").append("\n")
                .append(tckkDB).append("\n")
                .append("TckkEI").append("\n")
                .append(tckkEImza).append("\n")
                .toString();
    }
}
