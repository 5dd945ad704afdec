// Base of the replacement's generated ASN.1 classes (tr.gov.norverix.uekae.esya.asn.*): the value is a BouncyCastle
// object, encoded into and decoded from the ASN.1 runtime's buffers as its DER.
package tr.gov.norverix.uekae.esya.asn.util;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1DerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Type;

public abstract class BcAsn1Type extends Asn1Type {

    private ASN1Encodable encodable;

    protected BcAsn1Type() {
    }

    protected BcAsn1Type(ASN1Encodable encodable) {
        this.encodable = encodable;
    }

    /** The value as a BouncyCastle object; null while unset. Classes with public fields build it from them. */
    public ASN1Encodable toASN1() {
        return encodable;
    }

    /** Takes a decoded value; classes with public fields override it to fill them. */
    protected void setASN1(ASN1Primitive value) {
        encodable = value;
    }

    /** Any runtime value as a BouncyCastle object, through its DER encoding; null stays null. */
    public static ASN1Primitive toASN1(Asn1Type type) {
        if (type == null) {
            return null;
        }
        if (type instanceof BcAsn1Type) {
            ASN1Encodable value = ((BcAsn1Type) type).toASN1();
            return value == null ? null : value.toASN1Primitive();
        }
        try {
            Asn1BerEncodeBuffer buffer = new Asn1DerEncodeBuffer();
            type.encode(buffer);
            return ASN1Primitive.fromByteArray(buffer.getMsgCopy());
        } catch (Asn1Exception | IOException e) {
            throw new IllegalArgumentException("ASN.1 değeri kodlanamadı: " + e.getMessage(), e);
        }
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLength) throws Asn1Exception, IOException {
        // Implicitly tagged input always fails here with an Asn1Exception, unlike the ASN.1
        // runtime's generated classes, which decode implicit tagging by taking implicitLength as
        // the length of the content.
        if (!explicit) {
            throw new Asn1Exception("Implicit tagging is not supported for " + getClass().getSimpleName());
        }
        setASN1(ASN1Primitive.fromByteArray(buffer.readElement()));
    }

    /** Writes the DER (explicit) or only its content octets; returns the bytes written. */
    @Override
    public int encode(Asn1BerEncodeBuffer buffer, boolean explicit) throws Asn1Exception {
        ASN1Encodable value = toASN1();
        if (value == null) {
            throw new Asn1Exception(getClass().getSimpleName() + " has no value");
        }
        byte[] der;
        try {
            der = value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new Asn1Exception(e.getMessage());
        }
        int start = 0;
        if (!explicit) {
            start = (der[0] & 0x1F) == 0x1F ? 2 : 1;
            while ((der[0] & 0x1F) == 0x1F && (der[start - 1] & 0x80) != 0) {
                start++;
            }
            start += (der[start] & 0x80) == 0 ? 1 : 1 + (der[start] & 0x7F);
        }
        byte[] out = new byte[der.length - start];
        System.arraycopy(der, start, out, 0, out.length);
        buffer.copy(out);
        return out.length;
    }

    @Override
    public String toString() {
        return String.valueOf(toASN1());
    }
}
