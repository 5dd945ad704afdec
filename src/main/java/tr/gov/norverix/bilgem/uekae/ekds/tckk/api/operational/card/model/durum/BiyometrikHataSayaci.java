/*
 * Wraps a single integer counter and converts it to and from a BER-encoded ASN.1 structure through
 * the generated Asn1BiyometrikHataSayaci type. decode overwrites the counter with the value read
 * from the bytes. encode builds a fresh ASN.1 object from the current counter and returns the
 * encoded bytes. Errors in either direction are reported as TCKKDataModelException, with the
 * original exception kept as its cause.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.durum.Asn1BiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum.IBiyometrikHataSayaci;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;

/**
 * Biyometrik verinin doğrulanamadığı hata miktarını ifade eder.
 *
 *
 */
public class BiyometrikHataSayaci implements IBiyometrikHataSayaci {

    /**
     * Stays 0 when the no-argument constructor is used and neither setSayac nor decode has run
     * yet.
     */
    private int sayac;

    public BiyometrikHataSayaci() {
    }

    public BiyometrikHataSayaci(int sayac) {
        this.sayac = sayac;
    }

    /**
     * @return the sayac
     */
    @Override
    public int getSayac() {
        return sayac;
    }

    /**
     * @param sayac the sayac to set
     */
    public void setSayac(int sayac) {
        this.sayac = sayac;
    }

    /**
     * Modul icerisindeki nesnelerin ASN.1 BER formatindan cozulmesini saglar
     */
    @Override
    public void decode(byte[] data) throws TCKKDataModelException {

        // The catch takes any Exception, so runtime errors raised while reading the structure are
        // wrapped as well, not only ASN.1 decoding errors.
        try {
            Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
            Asn1BiyometrikHataSayaci mBhs = new Asn1BiyometrikHataSayaci();

            mBhs.decode(decBuf);

            // The cast narrows the decoded number to int before it is stored.
            this.setSayac((int) mBhs.getBiyometrikHataSayaci().value);

        } catch (Exception e) {
            throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
        }
    }

    /**
     * Modul icerisindeki nesnelerin ASN.1 BER formatinda encode edilmesini saglar
     */
    @Override
    public byte[] encode() throws TCKKDataModelException {
        // Only Asn1Exception is wrapped here, so a runtime exception during encoding reaches the
        // caller unchanged.
        try {

            Asn1BiyometrikHataSayaci asn1BiyometrikHataSayaci = new Asn1BiyometrikHataSayaci(this.getSayac());
            Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();

            asn1BiyometrikHataSayaci.encode(encBuf);

            return encBuf.getMsgCopy();

        } catch (Asn1Exception e) {
            throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
        }
    }

    @Override
    public String toString() {
        return "BiyometrikHataSayaci :" + this.getSayac();
    }
}
