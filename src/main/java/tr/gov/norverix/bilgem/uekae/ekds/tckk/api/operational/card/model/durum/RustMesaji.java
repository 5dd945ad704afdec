/*
 * Models a message made of a Rust value, a numeric identity number, a salt and a signature, and
 * maps it to and from a BER-encoded Asn1RustMesaji. decode fills all four fields from the ASN.1
 * elements. It turns the enumerated element into a Rust through Rust.get and the number's bytes
 * into a long through CommonUtils. encode reverses both conversions. The byte-array setters keep
 * the array reference they are given.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.durum;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.durum.Asn1RustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum.IRustMesaji;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.genel.Rust;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.card.model.TCKKDataModelException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.common.CommonUtils;

/**
 * {@link tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.model.durum.IRustMesaji} interface nesnesinin bir implementasyonu.
 *
 *
 */
public class RustMesaji implements IRustMesaji {

    private Rust rustMesaji;
    /**
     * Stays 0 until it is set or decoded; encode always converts it to bytes with
     * CommonUtils.longToByteArray.
     */
    private long tcKimlikNumarasi;
    /**
     * Salt and signature remain null until set or decoded. encode passes them to the ASN.1
     * constructor exactly as stored.
     */
    private byte[] salt;
    private byte[] imza;

    public RustMesaji() {
    }


    public RustMesaji(Rust rustMesaji) {
        this.rustMesaji = rustMesaji;
    }

    @Override
    public Rust getRustMesaji() {
        return rustMesaji;
    }

    public void setRustMesaji(Rust rustMesaji) {
        this.rustMesaji = rustMesaji;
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
    public byte[] getImza() {
        return imza;
    }

    public void setImza(byte[] imza) {
        this.imza = imza;
    }

	@Override
	public void decode(byte[] data) throws TCKKDataModelException {
		try {
			
			Asn1BerDecodeBuffer decBuf = new Asn1BerDecodeBuffer(data);
			Asn1RustMesaji asn1RustMesaji = new Asn1RustMesaji();

			asn1RustMesaji.decode(decBuf);

			setRustMesaji(Rust.get(asn1RustMesaji.getRustMesaji().getValue()));
			// The identity number arrives as raw bytes, so CommonUtils.byteArrayToLong is needed
			// to turn it into the long field.
			setTcKimlikNumarasi(CommonUtils.byteArrayToLong(asn1RustMesaji.getTckn().value));
			setSalt(asn1RustMesaji.getSalt().value);
			setImza(asn1RustMesaji.getImza().value);
		} 
		catch (Exception e) {
			// The catch covers every Exception, so a missing element or a failed conversion also
			// ends up as TCKKDataModelException.
			throw new TCKKDataModelException("Bilgiler decode edilemedi", e);
		}
	}

	@Override
	public byte[] encode() throws TCKKDataModelException {
		try {
			
			// A null Rust is encoded as Rust.BELIRSIZ, so an unset Rust field does not stop
			// encoding.
			Asn1Rust rust = Asn1Rust.valueOf(((this.getRustMesaji()==null) ? Rust.BELIRSIZ : this.getRustMesaji()).getId());
			Asn1RustMesaji rustM = new Asn1RustMesaji(rust, CommonUtils.longToByteArray(tcKimlikNumarasi), salt, imza);
			Asn1BerEncodeBuffer encBuf = new Asn1BerEncodeBuffer();

			rustM.encode(encBuf);

			return encBuf.getMsgCopy();
		} 
		catch (Asn1Exception e) {
			throw new TCKKDataModelException("Bilgiler encode edilemedi", e);
		}
	}

    @Override
    public String toString() {
        // Only the Rust value is shown; the identity number, salt and signature are left out.
        return "RustMesaji :" + this.getRustMesaji();
    }
}
