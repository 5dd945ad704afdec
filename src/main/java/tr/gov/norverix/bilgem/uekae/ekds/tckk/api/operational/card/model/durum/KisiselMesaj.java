/*
 * Holds a personal message string and converts it to and from a BER-encoded Asn1KisiselMesaj.
 * decode stores the decoded string exactly as read. encode normalises the text first: null becomes
 * an empty string, and any other text is upper-cased with the Turkish locale from ModelConstants.
 * Because of this, decoding and then encoding can produce different text than was originally read.
 * Errors in either direction are reported as TCKKDataModelException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.durum.Asn1KisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum.IKisiselMesaj;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.iface.ModelConstants;

/**
 * {@link tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum.IKisiselMesaj} interface nesnesinin bir implementasyonu.
 *
 *
 */
public class KisiselMesaj implements IKisiselMesaj {

    private String kisiselMesaj;

    public KisiselMesaj(String kisiselMesaj) {
        this.kisiselMesaj = kisiselMesaj;
    }

    public KisiselMesaj() {
    }

    /**
     * @return the kisiselMesaj
     */
    @Override
    public String getKisiselMesaj() {
        return kisiselMesaj;
    }

    /**
     * @param kisiselMesaj the kisiselMesaj to set
     */
    public void setKisiselMesaj(String kisiselMesaj) {
        this.kisiselMesaj = kisiselMesaj;
    }

    /**
     * Modul icerisindeki nesnelerin ASN.1 BER formatindan cozulmesini saglar
     */
    @Override
    public void decode(byte[] data) throws TCKKDataModelException {

        // Catching Exception rather than only Asn1Exception means runtime errors during decoding
        // are also wrapped.
        try {

            Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
            Asn1KisiselMesaj asn1KisiselMesaj = new Asn1KisiselMesaj();

            asn1KisiselMesaj.decode(decBuf);
            this.setKisiselMesaj(asn1KisiselMesaj.getKisiselMesaj().value);

        } catch (Exception e) {
            throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
        }
    }

    /**
     * Modul icerisindeki nesnelerin ASN.1 BER formatinda encode edilmesini saglar
     */
    @Override
    public byte[] encode() throws TCKKDataModelException {
        try {
            // The Turkish locale matters for the letter i, which upper-cases to the dotted İ
            // rather than I. For example, "izmir" is encoded as "İZMİR". Only the encoded value is
            // upper-cased; the field itself keeps its original case.
            String mKisiselMesaj = this.getKisiselMesaj() == null ? ""
                    : this.getKisiselMesaj().toUpperCase(ModelConstants.LOCALE_TR);
            Asn1KisiselMesaj kisiselM = new Asn1KisiselMesaj(mKisiselMesaj);
            Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();

            kisiselM.encode(encBuf);

            return encBuf.getMsgCopy();

        } catch (Asn1Exception e) {
            throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
        }
    }

    @Override
    public String toString() {
        return "KisiselMesaj :" + this.getKisiselMesaj();
    }
}
