/*
 * Encodes and decodes a constructed BER element under application tag 11 that holds a UTF-8
 * kartSeriNumarasi under context tag [0] and a 16-byte salt under [1]. decode requires both fields
 * in that order, checks that kartSeriNumarasi has a length of 1 to 9 and the salt exactly 16, and
 * rejects a repeated field tag after them. encode checks the same limits and writes the salt
 * before kartSeriNumarasi because the BER buffer fills from the end. The no-argument constructor
 * leaves both fields null until decode or another constructor sets them.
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

public class Asn1KartSeriNumarasi extends Asn1Type
{

    /**
     * Application class (64), constructed form (32), tag number 11.
     */
    public static final Asn1Tag TAG =
            new Asn1Tag ((short)64, (short)32, 11);

    private Asn1UTF8String kartSeriNumarasi;

    private Asn1OctetString salt;

    public Asn1KartSeriNumarasi()
    {
        this.init();
    }

    public Asn1KartSeriNumarasi(Asn1UTF8String kartSeriNumarasi,
                                Asn1OctetString salt)
    {
        this.kartSeriNumarasi = kartSeriNumarasi;
        this.salt = salt;
    }

    /**
     * Wraps the string and the array as they are; their limits are checked only when encode runs.
     */
    public Asn1KartSeriNumarasi(String kartSeriNumarasi,
                                byte[] salt)
    {
        this.kartSeriNumarasi = new Asn1UTF8String(kartSeriNumarasi);
        this.salt = new Asn1OctetString(salt);
    }

    public void init()
    {
        kartSeriNumarasi = null;
        salt = null;
    }

    public void decode(Asn1BerDecodeBuffer decBuf,
                       boolean tagAndLenghtFlag, int explicitTagLengthFlag)
            throws Asn1Exception, java.io.IOException
    {
        // matchTag consumes the outer tag and returns its content length, which the context uses
        // to tell when the element is used up.
        if (tagAndLenghtFlag)
            explicitTagLengthFlag = this.matchTag(decBuf, TAG);

        this.init();
        Asn1BerDecodeContext mContext
                = new Asn1BerDecodeContext(decBuf, explicitTagLengthFlag);

        IntHolder elemLen = new IntHolder();

        if (! mContext.matchElemTag
                ((short)128, (short)0, 0, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        int bytesDecoded = decBuf.getByteCount();
        this.kartSeriNumarasi = new Asn1UTF8String();
        this.kartSeriNumarasi.decode(decBuf, false, elemLen.value);

        // Both empty and over-long values fail: a length of 0 or 10 throws, while 1 through 9
        // passes.
        if ((this.kartSeriNumarasi.getLength() <= 0) || (this.kartSeriNumarasi.getLength() > 9))
            throw new Asn1ConsVioException("kartSeriNumarasi.getLength()",
                    this.kartSeriNumarasi.getLength());

        // Catches a field header whose length disagrees with the bytes its content actually used,
        // unless the length is the -9999 marker.
        if ((decBuf.getByteCount() - bytesDecoded != elemLen.value)
                && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException();

        if (! mContext.matchElemTag
                ((short)128, (short)0, 1, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        this.salt = new Asn1OctetString();
        this.salt.decode(decBuf, false, elemLen.value);

        // Any salt size other than 16 bytes throws Asn1ConsVioException.
        if (this.salt.getLength() != 16)
            throw new Asn1ConsVioException("salt.getLength()",
                    this.salt.getLength());

        // If content remains, a second [0] or [1] means a duplicated field and raises
        // Asn1SeqOrderException; other tags are left in the buffer.
        if (! mContext.expired())
        {
            Asn1Tag tmpTag = decBuf.peekTag();
            if(tmpTag.equals((short)128, (short)0, 0))
                throw new Asn1SeqOrderException();
            if(tmpTag.equals((short)128, (short)0, 1))
                throw new Asn1SeqOrderException();
        }

        // An outer length given as -9999 is closed by an end-of-contents tag, which is read here.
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

        if (this.salt.getLength() != 16)
            throw new Asn1ConsVioException("salt.getLength()",
                    this.salt.getLength());

        // With a 16-byte salt, the [1] tag and a one-byte length bring this field to 18 bytes; a
        // 9-character ASCII serial then adds 11 more.
        len = this.salt.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)128, (short)0, 1, len);

        bytesEncoded += len;

        if ((this.kartSeriNumarasi.getLength() <= 0) || (this.kartSeriNumarasi.getLength() > 9))
            throw new Asn1ConsVioException("kartSeriNumarasi.getLength()",
                    this.kartSeriNumarasi.getLength());

        len = this.kartSeriNumarasi.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)128, (short)0, 0, len);

        bytesEncoded += len;

        // The sum of both fields becomes the outer length, for example 29 in the case above, which
        // gives 31 bytes once a one-byte tag and a one-byte length are added.
        if (tagAndLenghtFlag)
            bytesEncoded += encBuf.encodeTagAndLength(TAG, bytesEncoded);

        return bytesEncoded;
    }

    public void print(java.io.PrintStream out, String varName, int level)
    {
        indent(out, level);
        out.println(varName + " {");

        if (kartSeriNumarasi != null)
        {
            kartSeriNumarasi.print(out, "kartSeriNumarasi", level + 1);
        }


        if (salt != null)
        {
            salt.print(out, "salt", level + 1);
        }


        indent(out, level);
        out.println("}");

    }

    public Asn1UTF8String getKartSeriNumarasi()
    {
        return this.kartSeriNumarasi;
    }

    public Asn1OctetString getSalt()
    {
        return this.salt;
    }

}
