/*
 * Encodes and decodes a constructed BER element under application tag 1 that holds three required
 * octet strings in a fixed order: aid, label and path, tagged application 15, 16 and 17. decode
 * reads them in that order, checks each against its size limit and its declared length, and then
 * rejects a repeated or misplaced field tag. encode writes the fields in reverse because the BER
 * buffer is filled from the end, and adds the outer tag last. The no-argument constructor leaves
 * all fields null, so the object must be decoded or built with another constructor before encode
 * is called.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel;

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

public class Asn1UygulamaNesnesi extends Asn1Type
{

    /**
     * Class 64 is the application class and 32 marks the constructed form, so the outer tag is
     * [APPLICATION 1] constructed.
     */
    public static final Asn1Tag TAG =
            new Asn1Tag ((short)64, (short)32, 1);

    private Asn1OctetString aid;

    private Asn1OctetString label;

    private Asn1OctetString path;

    public Asn1UygulamaNesnesi()
    {
        this.init();
    }

    public Asn1UygulamaNesnesi(Asn1OctetString aid,
                               Asn1OctetString label,
                               Asn1OctetString path)
    {
        this.aid = aid;
        this.label = label;
        this.path = path;
    }

    /**
     * Each array is wrapped without any check, so the size limits are applied only when encode
     * runs.
     */
    public Asn1UygulamaNesnesi(byte[] aid,
                               byte[] label,
                               byte[] path)
    {
        this.aid = new Asn1OctetString(aid);
        this.label = new Asn1OctetString(label);
        this.path = new Asn1OctetString(path);
    }

    /**
     * decode calls this first, so a reused object does not keep fields from an earlier value.
     */
    public void init()
    {
        aid = null;
        label = null;
        path = null;
    }

    public void decode(Asn1BerDecodeBuffer decBuf,
                       boolean tagAndLenghtFlag, int explicitTagLengthFlag)
            throws Asn1Exception, java.io.IOException
    {
        // When the outer tag is expected, matchTag consumes it and returns the content length,
        // which the decode context uses to find where this element ends.
        if (tagAndLenghtFlag)
            explicitTagLengthFlag = this.matchTag(decBuf, TAG);

        this.init();
        Asn1BerDecodeContext mContext
                = new Asn1BerDecodeContext(decBuf, explicitTagLengthFlag);

        IntHolder elemLen = new IntHolder();

        // Every field is required: if the next tag is not application 15, decoding stops with
        // Asn1MissingRequiredException.
        if (! mContext.matchElemTag
                ((short)64, (short)0, 15, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        int bytesDecoded = decBuf.getByteCount();
        this.aid = new Asn1OctetString();
        this.aid.decode(decBuf, false, elemLen.value);

        // aid must be 1 to 16 bytes long, so an empty value fails just as a 17-byte value does.
        if ((this.aid.getLength() <= 0) || (this.aid.getLength() > 16))
            throw new Asn1ConsVioException("aid.getLength()",
                    this.aid.getLength());

        // Compares the bytes actually consumed with the length in the field header, so content
        // that is shorter or longer than declared is rejected; the -9999 marker skips this
        // comparison.
        if ((decBuf.getByteCount() - bytesDecoded != elemLen.value)
                && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException();

        if (! mContext.matchElemTag
                ((short)64, (short)0, 16, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        bytesDecoded = decBuf.getByteCount();
        this.label = new Asn1OctetString();
        this.label.decode(decBuf, false, elemLen.value);

        if ((this.label.getLength() <= 0) || (this.label.getLength() > 16))
            throw new Asn1ConsVioException("label.getLength()",
                    this.label.getLength());

        if ((decBuf.getByteCount() - bytesDecoded != elemLen.value)
                && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException();

        if (! mContext.matchElemTag
                ((short)64, (short)0, 17, elemLen, true))
            throw new Asn1MissingRequiredException(decBuf);

        bytesDecoded = decBuf.getByteCount();
        this.path = new Asn1OctetString();
        this.path.decode(decBuf, false, elemLen.value);

        // path has a tighter limit than aid and label: 1 to 8 bytes.
        if ((this.path.getLength() <= 0) || (this.path.getLength() > 8))
            throw new Asn1ConsVioException("path.getLength()",
                    this.path.getLength());

        if ((decBuf.getByteCount() - bytesDecoded != elemLen.value)
                && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException();

        // If bytes remain in this element, another occurrence of any of the three field tags means
        // a duplicated or out-of-order field and raises Asn1SeqOrderException; other tags are only
        // peeked and left unread.
        if (! mContext.expired())
        {
            Asn1Tag tmpTag = decBuf.peekTag();
            if(tmpTag.equals((short)64, (short)0, 15))
                throw new Asn1SeqOrderException();
            if(tmpTag.equals((short)64, (short)0, 16))
                throw new Asn1SeqOrderException();
            if(tmpTag.equals((short)64, (short)0, 17))
                throw new Asn1SeqOrderException();
        }

        // When the outer length was the -9999 marker, the element ends with an end-of-contents
        // tag, and it is consumed here.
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

        // The same limits apply on output, so a value built from raw arrays cannot be written
        // with, say, a 9-byte path.
        if ((this.path.getLength() <= 0) || (this.path.getLength() > 8))
            throw new Asn1ConsVioException("path.getLength()",
                    this.path.getLength());

        // encode(encBuf, false) writes only the content, and the returned length then goes into
        // the field's tag and length; for example, a 4-byte path gets the one-byte tag 17 and a
        // one-byte length, 6 bytes in all.
        len = this.path.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)64, (short)0, 17, len);

        bytesEncoded += len;

        if ((this.label.getLength() <= 0) || (this.label.getLength() > 16))
            throw new Asn1ConsVioException("label.getLength()",
                    this.label.getLength());

        len = this.label.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)64, (short)0, 16, len);

        bytesEncoded += len;

        if ((this.aid.getLength() <= 0) || (this.aid.getLength() > 16))
            throw new Asn1ConsVioException("aid.getLength()",
                    this.aid.getLength());

        len = this.aid.encode(encBuf, false);
        len += encBuf.encodeTagAndLength
                ((short)64, (short)0, 15, len);

        bytesEncoded += len;

        // bytesEncoded now holds the total of the three fields, which becomes the outer length.
        if (tagAndLenghtFlag)
            bytesEncoded += encBuf.encodeTagAndLength(TAG, bytesEncoded);

        return bytesEncoded;
    }

    public void print(java.io.PrintStream out, String varName, int level)
    {
        indent(out, level);
        out.println(varName + " {");

        if (aid != null)
        {
            aid.print(out, "aid", level + 1);
        }


        if (label != null)
        {
            label.print(out, "label", level + 1);
        }


        if (path != null)
        {
            path.print(out, "path", level + 1);
        }


        indent(out, level);
        out.println("}");

    }

    public Asn1OctetString getAid()
    {
        return this.aid;
    }

    public Asn1OctetString getLabel()
    {
        return this.label;
    }

    public Asn1OctetString getPath()
    {
        return this.path;
    }

}
