/*
 * Holds a card serial number as text together with a salt array, and converts the pair to and from
 * BER-encoded bytes through the generated Asn1KartSeriNumarasi type. decode overwrites both fields
 * from a byte array. encode builds the ASN.1 structure from the current fields and returns the
 * encoded bytes. Failures are wrapped in TCKKDataModelException with the original cause.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.kimlik.Asn1KartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IKartSeriNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.iface.ModelConstants;

public class KartSeriNumarasi implements IKartSeriNumarasi {
	
    private String kartSeriNumarasi;
    /**
     * Kept as the reference given to setSalt or obtained from the decoded structure, and returned
     * as that same reference.
     */
    private byte[] salt;

    public KartSeriNumarasi(String kartSeriNumarasi) {
        this.kartSeriNumarasi = kartSeriNumarasi;
    }

    public KartSeriNumarasi() {
    }

    @Override
    public String getKartSeriNumarasi() {
        return kartSeriNumarasi;
    }

    public void setKartSeriNumarasi(String kartSeriNumarasi) {
        this.kartSeriNumarasi = kartSeriNumarasi;
    }

    @Override
    public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	@Override
    public void decode(byte[] data) throws TCKKDataModelException {
        // Every exception type is caught here, so any failure while reading the serial number or
        // the salt becomes a TCKKDataModelException.
        try {
            Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
            Asn1KartSeriNumarasi kartSeriNo = new Asn1KartSeriNumarasi();
            kartSeriNo.decode(decBuf);
            setKartSeriNumarasi(kartSeriNo.getKartSeriNumarasi().value);
            setSalt(kartSeriNo.getSalt().value);
        } catch (Exception e) {
			throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
		}
    }

    @Override
    public byte[] encode() throws TCKKDataModelException {
        try
		{
        	// A null serial number is encoded as an empty string. Otherwise it is upper-cased with
        	// ModelConstants.LOCALE_TR, so a lower-case value read back after a round trip comes
        	// back upper-cased, while the field itself stays as set.
        	String seriNo = getKartSeriNumarasi()==null?"":getKartSeriNumarasi().toUpperCase(ModelConstants.LOCALE_TR);
            Asn1KartSeriNumarasi ksn = new Asn1KartSeriNumarasi(seriNo, salt);
            Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();
            ksn.encode(encBuf);
            return encBuf.getMsgCopy();
        } catch (Asn1Exception e) {
			throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
		}
    }

	@Override
	public String toString() {
		// The salt is left out of the text.
		return "KartSeriNumarasi :" + kartSeriNumarasi;
	}
}
