/*
 * Wraps one personal message text and converts it to and from BER as a one-field sequence whose
 * only element is a context-specific [0] UTF8String whose getLength() must lie from 1 to 64.
 * decode and encode apply that same bound, print writes an indented dump, and getKisiselMesaj
 * returns the held object. The no-argument constructor leaves the text null, so a value
 * constructor or a successful decode must come before encode.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.durum;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.Asn1UTF8String;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

/**
 * @hide ekds operator
 */
public class Asn1KisiselMesaj extends Asn1Type {
    /**
     * Application class, constructed, number 0; the counter type in this package uses the same
     * class with number 2.
     */
    public static final Asn1Tag TAG = new Asn1Tag ((short) 64, (short) 32, 0);
    private Asn1UTF8String kisiselMesaj;

    public Asn1KisiselMesaj () {
        init();
    }

    public Asn1KisiselMesaj (Asn1UTF8String kisiselmesaj)
    {
        this.kisiselMesaj = kisiselmesaj;
    }

    /**
     * The string is wrapped without a length check, so an empty or overlong text fails only later,
     * in encode.
     */
    public Asn1KisiselMesaj (String kisiselMesaj)
    {
        this.kisiselMesaj = new Asn1UTF8String (kisiselMesaj);
    }

    public void init() {
        kisiselMesaj = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLengthValue) throws Asn1Exception, IOException
    {
        int bytesDecoded = 0;
        int implicitLength;
        Asn1BerDecodeContext mContext;
        Asn1Tag mTag;
        IntHolder elemLen = new IntHolder();

        // The outer tag is matched only when explicit; otherwise the caller has already read it
        // and passes its length in.
        if (explicit)
            implicitLengthValue = matchTag(buffer, TAG);

        init();

        implicitLength = implicitLengthValue;

        // The context limits the element search to the sequence contents given by implicitLength.
        mContext = new Asn1BerDecodeContext (buffer, (int)implicitLength);

        // 0 <<< kisiselMesaj
        if (! mContext.matchElemTag ((short) 128, (short) 0, 0, elemLen, true))
            throw new Asn1MissingRequiredException (buffer);

        bytesDecoded = buffer.getByteCount();
        kisiselMesaj = new Asn1UTF8String();
        kisiselMesaj.decode (buffer, false, elemLen.value);
        // An empty message fails here, as does one longer than 64; this check comes before the
        // length comparison below, so a bad text is reported as a constraint violation first.
        if (! ((kisiselMesaj.getLength() > 0) && (kisiselMesaj.getLength() <= 64)))
            throw new Asn1ConsVioException("kisiselMesaj.getLength()",
                                           kisiselMesaj.getLength());
        // The content bytes the string consumed must equal its announced length, except under the
        // indefinite-length marker -9999.
        if (((buffer.getByteCount() - bytesDecoded) != elemLen.value) && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException ();

        if (! mContext.expired())
        {
            // Check for sequence order problem
            mTag = buffer.peekTag();

            // Only a repeated [0] counts as an order error; any other trailing tag is left unread.
            if (mTag.equals ((short) 128, (short) 0, 0))
            {
                throw new Asn1SeqOrderException ();
            }
        }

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

        // 0 >>> kisiselMesaj
        if ((! (kisiselMesaj.getLength() > 0) || (kisiselMesaj.getLength() > 64)))
            throw new Asn1ConsVioException("kisiselMesaj.getLength()",
                                           kisiselMesaj.getLength());
        // The test above is the decode range written inverted: length 0 or 65 throws, and 1
        // through 64 passes. Because the buffer fills backwards, the text bytes go in first and
        // the [0] tag and length are placed before them.
        len = kisiselMesaj.encode (buffer, false);
        len += buffer.encodeTagAndLength ((short) 128, (short) 0, 0, len);
        aal += len;

        if (explicit)
        {
            // Explicit mode wraps everything written so far, counted in aal, under the outer tag;
            // with implicit tagging the caller writes its own tag.
            aal += buffer.encodeTagAndLength (TAG, aal);
        }

        return aal;
    }

    @Override
    public void print (PrintStream out, String varName, int level)
    {
        indent (out, level);
        out.println(varName + " {");
        if (kisiselMesaj != null)
            kisiselMesaj.print (out, "kisiselMesaj", level + 1);
        indent (out, level);
        out.println("}");
    }

    public Asn1UTF8String getKisiselMesaj() {
        return kisiselMesaj;
    }

}
