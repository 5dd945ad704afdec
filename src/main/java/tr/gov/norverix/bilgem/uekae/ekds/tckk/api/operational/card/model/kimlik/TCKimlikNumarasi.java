/*
 * Holds an identity number as a long together with a salt array, and converts them to and from
 * BER-encoded bytes through the generated Asn1TCKimlikNumarasi type. The ASN.1 form stores the
 * number as text, so encode converts the number to a string and decode parses it back. Failures
 * are wrapped in TCKKDataModelException.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.kimlik;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.kimlik.Asn1TCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.kimlik.ITCKimlikNumarasi;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;

public class TCKimlikNumarasi implements ITCKimlikNumarasi {
	/**
	 * This is a primitive, so it is 0 until it is set and can never be null. An unset instance
	 * therefore encodes the text "0".
	 */
	private long tcKimlikNumarasi;
	private byte[] salt;

	public TCKimlikNumarasi() {
	}

	public TCKimlikNumarasi(long tcKimlikNumarasi) {
		this.tcKimlikNumarasi = tcKimlikNumarasi;
	}

	@Override
	public long getTcKimlikNumarasi() {
		return tcKimlikNumarasi;
	}

	public void setTcKimlikNumarasi(long tcKimlikNumarasi) {
		this.tcKimlikNumarasi = tcKimlikNumarasi;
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
		try {
			Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
			Asn1TCKimlikNumarasi tckn = new Asn1TCKimlikNumarasi();
			tckn.decode(decBuf);
			// Long.parseLong throws NumberFormatException for non-numeric or out-of-range text,
			// and the catch below wraps that exception. Leading zeros are lost: "01234" becomes
			// 1234 and is encoded again as "1234".
			setTcKimlikNumarasi(Long.parseLong(tckn.getTckn().value));
			setSalt(tckn.getSalt().value);
        } catch (Exception e) {
			throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
		}
	}

	@Override
	public byte[] encode() throws TCKKDataModelException {
		try
		{
			// Long.toString gives plain decimal digits, with a minus sign for negative values.
			Asn1TCKimlikNumarasi tckn = new Asn1TCKimlikNumarasi(Long.toString(tcKimlikNumarasi), salt);
			Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();
			tckn.encode(encBuf);
			return encBuf.getMsgCopy();
		} catch (Asn1Exception e) {
			throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
		}
	}

	@Override
	public String toString() {
		return "TcKimlikNumarasi :"+tcKimlikNumarasi;
	}
	
	
}
