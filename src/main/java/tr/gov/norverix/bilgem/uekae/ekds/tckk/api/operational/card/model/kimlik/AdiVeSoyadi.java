/*
 * Holds a person's given name, surname and a salt array, and converts them to and from BER-encoded
 * bytes through the generated Asn1AdiVeSoyadi type. decode replaces all three fields with the
 * decoded values. encode builds the ASN.1 structure from the current fields and returns its bytes.
 * A failure in either direction is raised as TCKKDataModelException that carries the original
 * cause.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.kimlik.Asn1AdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.IAdiVeSoyadi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.iface.ModelConstants;

public class AdiVeSoyadi implements IAdiVeSoyadi {
	
	private String ad;
	private String soyad;
	/**
	 * The array given to setSalt is kept as the same reference, and getSalt returns that
	 * reference.
	 */
	private byte[] salt;
	
	public AdiVeSoyadi() {
	}
	
	public AdiVeSoyadi(String ad, String soyad) {
		this.ad = ad;
		this.soyad = soyad;
	}

	@Override
	public String getAd() {
		return ad;
	}
	public void setAd(String ad) {
		this.ad = ad;
	}

	@Override
	public String getSoyad() {
		return soyad;
	}
	public void setSoyad(String soyad) {
		this.soyad = soyad;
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
		Asn1AdiVeSoyadi adVeSoyad = new Asn1AdiVeSoyadi();
		Asn1BerDecodeBuffer decBuf= new Asn1BerDecodeBuffer(data);
		// Every exception type is caught, so any failure while reading the three components is
		// reported as TCKKDataModelException.
		try {
			adVeSoyad.decode(decBuf);
			setAd(adVeSoyad.getAdi().value);
			setSoyad(adVeSoyad.getSoyadi().value);
			setSalt(adVeSoyad.getSalt().value);            
		} catch (Exception e) {
			throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
		}
	}

	@Override
	public byte[] encode() throws TCKKDataModelException {
		Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();
		try {
			// A null name is encoded as an empty string. Otherwise the name is upper-cased with
			// ModelConstants.LOCALE_TR rather than the default locale, so the result does not
			// depend on the machine's settings. The fields are left unchanged; only the encoded
			// copy is upper-cased, and decode does not reverse this.
			String mAd =getAd()==null?"":getAd().toUpperCase(ModelConstants.LOCALE_TR);
			String mSoyad =getSoyad()==null?"":getSoyad().toUpperCase(ModelConstants.LOCALE_TR);
			
			new Asn1AdiVeSoyadi(mAd, mSoyad, salt).encode(encBuf);
			return encBuf.getMsgCopy();
		} catch (Asn1Exception e) {
			throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
		}
	}
	
	@Override
	public String toString() {
		// The salt is left out of the text.
		return "Adi     :"+ad+"\nSoyadi  :"+soyad;
	}

	
}
