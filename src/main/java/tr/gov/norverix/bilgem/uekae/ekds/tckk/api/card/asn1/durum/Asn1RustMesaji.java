/*
 * Holds a record of four required fields and converts it to and from BER as a sequence under
 * application-class constructed tag 1: an Asn1Rust enumerated value at [0], then the octet strings
 * tckn at [1] of exactly 8 bytes, salt at [2] of exactly 16 bytes and imza at [3] of at most 2000
 * bytes. decode reads the fields strictly in tag order and checks each size as it goes. encode
 * writes them in reverse because the encode buffer fills from the end. The no-argument constructor
 * leaves all four null, and encode reads every one of them, so each must be set before encoding.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.durum;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1OctetString;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel.Asn1Rust;

/**
 * @hide ekds operator
 */
public class Asn1RustMesaji extends Asn1Type {
    public static final Asn1Tag TAG = new Asn1Tag ((short) 64, (short) 32, 1);
    private Asn1Rust rustMesaji = null;
    private Asn1OctetString tckn;
    private Asn1OctetString salt;
    private Asn1OctetString imza;

    public Asn1RustMesaji () {
        init();
    }

    public Asn1RustMesaji (Asn1Rust rustMesaji, Asn1OctetString tckn, Asn1OctetString salt, Asn1OctetString imza)
    {
        this.rustMesaji = rustMesaji;
        this.tckn = tckn;
        this.salt = salt;
        this.imza = imza;
    }

    /**
     * The arrays are wrapped without size checks; a tckn that is not 8 bytes or a salt that is not
     * 16 bytes is caught only when encode runs.
     */
    public Asn1RustMesaji (Asn1Rust rustmesaji, byte[] tckn, byte[] salt, byte[] imza)
    {
        this.rustMesaji = rustmesaji;
        this.tckn = new Asn1OctetString (tckn);
        this.salt = new Asn1OctetString (salt);
        this.imza = new Asn1OctetString (imza);
    }

    public void init() {
        rustMesaji = null;
        tckn = null;
        salt = null;
        imza = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLengthValue) throws Asn1Exception, IOException
    {
        int bytesDecoded = 0;
        int implicitLength;
        Asn1BerDecodeContext mContext;
        Asn1Tag mTag;
        IntHolder elemLen = new IntHolder();

        if (explicit)
            implicitLengthValue = matchTag(buffer, TAG);

        // init runs after the outer tag is matched, so fields left from a previous decode are
        // cleared before any new field is read.
        init();

        implicitLength = implicitLengthValue;

        // The context bounds the element search to this sequence's contents, so each matchElemTag
        // below looks only inside it and fails with a missing-element error once the contents run
        // out.
        mContext = new Asn1BerDecodeContext (buffer, (int)implicitLength);

        // 0 <<< rustMesaji
        if (! mContext.matchElemTag ((short) 128, (short) 0, 0, elemLen, true))
            throw new Asn1MissingRequiredException (buffer);

        bytesDecoded = buffer.getByteCount();
        // The enumerated value is decoded implicitly, so only the [0] tag appears on the wire;
        // valueOf then maps the decoded number to an Asn1Rust constant.
        int tval1 = buffer.decodeEnumValue (Asn1Rust.TAG, false, elemLen.value);
        rustMesaji = Asn1Rust.valueOf(tval1);
        if (((buffer.getByteCount() - bytesDecoded) != elemLen.value) && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException ();

        // 1 <<< tckn
        if (! mContext.matchElemTag ((short) 128, (short) 0, 1, elemLen, true))
            throw new Asn1MissingRequiredException (buffer);

        bytesDecoded = buffer.getByteCount();
        tckn = new Asn1OctetString();
        tckn.decode (buffer, false, elemLen.value);
        // Exactly 8 octets are required; 7 or 9 fail here.
        if (! (tckn.getLength() == 8))
            throw new Asn1ConsVioException("tckn.getLength()", tckn.getLength());
        if (((buffer.getByteCount() - bytesDecoded) != elemLen.value) && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException ();

        // 2 <<< salt
        if (! mContext.matchElemTag ((short) 128, (short) 0, 2, elemLen, true))
            throw new Asn1MissingRequiredException (buffer);

        salt = new Asn1OctetString();
        salt.decode (buffer, false, elemLen.value);
        // Exactly 16 octets are required.
        if (! (salt.getLength() == 16))
            throw new Asn1ConsVioException("salt.getLength()", salt.getLength());

        // 3 <<< imza
        if (! mContext.matchElemTag ((short) 128, (short) 0, 3, elemLen, true))
            throw new Asn1MissingRequiredException (buffer);

        bytesDecoded = buffer.getByteCount();
        imza = new Asn1OctetString();
        imza.decode (buffer, false, elemLen.value);
        // imza may be empty because the lower bound of 0 admits every length; only sizes above
        // 2000 fail.
        if (! ((imza.getLength() >= 0) && (imza.getLength() <= 2000)))
            throw new Asn1ConsVioException("imza.getLength()",
                                           imza.getLength());
        if (((buffer.getByteCount() - bytesDecoded) != elemLen.value) && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException ();

        if (! mContext.expired())
        {
            // Check for sequence order problem
            mTag = buffer.peekTag();

            // Any of the four field tags appearing after imza means a repeated or misordered field
            // and is rejected; unrelated trailing tags are not read.
            if ((mTag.equals ((short) 128, (short) 0, 0)) ||
                (mTag.equals ((short) 128, (short) 0, 1)) ||
                (mTag.equals ((short) 128, (short) 0, 2)) ||
                (mTag.equals ((short) 128, (short) 0, 3)))
            {
                throw new Asn1SeqOrderException ();
            }
        }

        // With an indefinite-length outer encoding, the closing end-of-contents marker is consumed
        // here.
        if ((explicit) && (implicitLengthValue == -9999))
            matchTag (buffer, Asn1Tag.EOC);
    }

    @Override
    public int encode (Asn1BerEncodeBuffer buffer, boolean explicit)
        throws Asn1Exception
    {
        int len, aal;

        // BEWARE: Encoding backwards

        len = aal = 0;

        // start encoding of SEQUENCE

        // 3 >>> imza
        if ((! (imza.getLength() >= 0) || (imza.getLength() > 2000)))
            throw new Asn1ConsVioException("imza.getLength()",
                                           imza.getLength());
        // imza is written first so that, read forward, the output runs [0], [1], [2], [3], which
        // is the order decode expects.
        len = imza.encode (buffer, false);
        len += buffer.encodeTagAndLength ((short) 128, (short) 0, 3, len);
        aal += len;

        // 2 >>> salt
        if (! (salt.getLength() == 16))
            throw new Asn1ConsVioException("salt.getLength()", salt.getLength());
        len = salt.encode (buffer, false);
        len += buffer.encodeTagAndLength ((short) 128, (short) 0, 2, len);
        aal += len;

        // 1 >>> tckn
        if (! (tckn.getLength() == 8))
            throw new Asn1ConsVioException("tckn.getLength()", tckn.getLength());
        len = tckn.encode (buffer, false);
        len += buffer.encodeTagAndLength ((short) 128, (short) 0, 1, len);
        aal += len;

        // 0 >>> rustMesaji
        len = rustMesaji.encode (buffer, false);
        // rustMesaji is written last and so ends up first; it has no size rule, and its content is
        // wrapped with the [0] tag and length.
        len += buffer.encodeTagAndLength ((short) 128, (short) 0, 0, len);
        aal += len;

        if (explicit)
        {
            // Example with a one-byte enumerated value and an empty imza: imza takes 2 bytes, salt
            // 18, tckn 10 and rustMesaji 3, so aal is 33, and explicit mode adds two outer bytes
            // for a return of 35.
            aal += buffer.encodeTagAndLength (TAG, aal);
        }

        return aal;
    }

    @Override
    public void print (PrintStream out, String varName, int level)
    {
        indent (out, level);
        out.println(varName + " {");
        // Null fields are skipped, so a fresh or partly decoded instance still prints.
        if (rustMesaji != null)
            rustMesaji.print (out, "rustMesaji", level + 1);
        if (tckn != null)
            tckn.print (out, "tckn", level + 1);
        if (salt != null)
            salt.print (out, "salt", level + 1);
        if (imza != null)
            imza.print (out, "imza", level + 1);
        indent (out, level);
        out.println("}");
    }

    /**
     * The getters return the held objects, not copies, so changes made through them reach later
     * encode output.
     */
    public Asn1Rust getRustMesaji() {
        return rustMesaji;
    }

    public Asn1OctetString getTckn() {
        return tckn;
    }

    public Asn1OctetString getSalt() {
        return salt;
    }

    public Asn1OctetString getImza() {
        return imza;
    }
}
