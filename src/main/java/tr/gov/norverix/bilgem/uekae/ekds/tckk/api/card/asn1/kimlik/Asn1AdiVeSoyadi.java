/*
 * Encodes and decodes a constructed BER element under application tag 2 that holds two UTF-8
 * strings and a salt, carried in order under context tags 0, 1 and 2. decode requires all three,
 * checks both strings against a length range of 0 to 128 and the salt against exactly 16, and then
 * refuses a repeated or misplaced field tag. encode writes the fields in reverse, salt first,
 * because the BER buffer grows from the end, and then adds the outer tag. The fields stay null
 * after the no-argument constructor until decode or another constructor fills them.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.kimlik;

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
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.IntHolder;

public class Asn1AdiVeSoyadi extends Asn1Type
{

    public static final Asn1Tag TAG =
            new Asn1Tag ((short)64, (short)32, 2);

    private Asn1UTF8String adi;

    private Asn1UTF8String soyadi;

    private Asn1OctetString salt;

    public Asn1AdiVeSoyadi()
    {
        this.init();
    }

    public Asn1AdiVeSoyadi(Asn1UTF8String adi,
                           Asn1UTF8String soyadi,
                           Asn1OctetString salt)
    {
        this.adi = adi;
        this.soyadi = soyadi;
        this.salt = salt;
    }

    /**
     * Converts the strings and the salt array into runtime types without validating them; the
     * length rules are applied in encode.
     */
    public Asn1AdiVeSoyadi(String adi,
                           String soyadi,
                           byte[] salt)
    {
        this.adi = new Asn1UTF8String(adi);
        this.soyadi = new Asn1UTF8String(soyadi);
        this.salt = new Asn1OctetString(salt);
    }

    public void init()
    {
        adi = null;
        soyadi = null;
        salt = null;
    }

    public void decode(Asn1BerDecodeBuffer decBuf,
                       boolean tagAndLenghtFlag, int explicitTagLengthFlag)
            throws Asn1Exception, java.io.IOException
    {
        if (tagAndLenghtFlag)
            explicitTagLengthFlag = this.matchTag(decBuf, TAG);

        this.init();
        Asn1BerDecodeContext mContext
                = new Asn1BerDecodeContext(decBuf, explicitTagLengthFlag);

        IntHolder elemLen = new IntHolder();

        // Class 128 is the context-specific class, so the fields are implicitly tagged [0], [1]
        // and [2].
        if (! mContext.matchElemTag
                ((short)128, (short)0, 0, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        int bytesDecoded = decBuf.getByteCount();
        this.adi = new Asn1UTF8String();
        this.adi.decode(decBuf, false, elemLen.value);

        // Zero length is allowed here, so an empty adi decodes, while anything longer than 128
        // throws Asn1ConsVioException.
        if (! (this.adi.getLength() >= 0 && this.adi.getLength() <= 128))
            throw new Asn1ConsVioException("adi.getLength()",
                    this.adi.getLength());

        // Rejects a field whose consumed bytes differ from the length in its header, unless that
        // length is the -9999 marker.
        if ((decBuf.getByteCount() - bytesDecoded != elemLen.value)
                && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException();

        if (! mContext.matchElemTag
                ((short)128, (short)0, 1, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        bytesDecoded = decBuf.getByteCount();
        this.soyadi = new Asn1UTF8String();
        this.soyadi.decode(decBuf, false, elemLen.value);

        if (! (this.soyadi.getLength() >= 0 && this.soyadi.getLength() <= 128))
            throw new Asn1ConsVioException("soyadi.getLength()",
                    this.soyadi.getLength());

        if ((decBuf.getByteCount() - bytesDecoded != elemLen.value)
                && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException();

        if (! mContext.matchElemTag
                ((short)128, (short)0, 2, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        this.salt = new Asn1OctetString();
        this.salt.decode(decBuf, false, elemLen.value);

        // The salt size is fixed: 15 or 17 bytes both throw Asn1ConsVioException.
        if (this.salt.getLength() != 16)
            throw new Asn1ConsVioException("salt.getLength()",
                    this.salt.getLength());

        // If content is left over, seeing [0], [1] or [2] again means a duplicated or misordered
        // field; unrelated trailing tags are not read.
        if (! mContext.expired())
        {
            Asn1Tag tmpTag = decBuf.peekTag();
            if(tmpTag.equals((short)128, (short)0, 0))
                throw new Asn1SeqOrderException();
            if(tmpTag.equals((short)128, (short)0, 1))
                throw new Asn1SeqOrderException();
            if(tmpTag.equals((short)128, (short)0, 2))
                throw new Asn1SeqOrderException();
        }

        // When the outer length was the -9999 marker, the closing end-of-contents tag is read
        // here.
        if (tagAndLenghtFlag && (explicitTagLengthFlag == -9999))
        {
            this.matchTag(decBuf, Asn1Tag.EOC);
        }
    }

    public int encode(Asn1BerEncodeBuffer encBuf, boolean tagAndLenghtFlag)
            throws Asn1Exception
    {
        int bytesEncoded = 0;
        int len;

        // Encoding starts from the last field because the buffer is written back to front, so the
        // bytes come out in the order adi, soyadi, salt.
        if (this.salt.getLength() != 16)
            throw new Asn1ConsVioException("salt.getLength()",
                    this.salt.getLength());

        // The content goes first, then its [2] tag and length; a 16-byte salt adds one tag byte
        // and one length byte, 18 bytes in all.
        len = this.salt.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)128, (short)0, 2, len);

        bytesEncoded += len;

        if (! (this.soyadi.getLength() >= 0 && this.soyadi.getLength() <= 128))
            throw new Asn1ConsVioException("soyadi.getLength()",
                    this.soyadi.getLength());

        len = this.soyadi.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)128, (short)0, 1, len);

        bytesEncoded += len;

        if (! (this.adi.getLength() >= 0 && this.adi.getLength() <= 128))
            throw new Asn1ConsVioException("adi.getLength()",
                    this.adi.getLength());

        len = this.adi.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)128, (short)0, 0, len);

        bytesEncoded += len;

        // The outer length is the sum of the three fields written above.
        if (tagAndLenghtFlag)
            bytesEncoded += encBuf.encodeTagAndLength(TAG, bytesEncoded);

        return bytesEncoded;
    }

    public void print(java.io.PrintStream out, String varName, int level)
    {
        indent(out, level);
        out.println(varName + " {");

        if (adi != null)
        {
            adi.print(out, "adi", level + 1);
        }


        if (soyadi != null)
        {
            soyadi.print(out, "soyadi", level + 1);
        }


        if (salt != null)
        {
            salt.print(out, "salt", level + 1);
        }


        indent(out, level);
        out.println("}");

    }

    public Asn1UTF8String getAdi()
    {
        return this.adi;
    }

    public Asn1UTF8String getSoyadi()
    {
        return this.soyadi;
    }

    public Asn1OctetString getSalt()
    {
        return this.salt;
    }

}
