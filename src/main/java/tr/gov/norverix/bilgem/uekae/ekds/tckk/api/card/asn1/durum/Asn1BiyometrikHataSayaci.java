/*
 * Holds one biometric failure counter and converts it to and from BER as a one-field sequence
 * whose only element is a context-specific [0] INTEGER limited to 0 through 30. decode fills the
 * field from a buffer and encode writes it back, and both apply the same range. print dumps the
 * value as an indented block, and getBiyometrikHataSayaci returns the held object. The no-argument
 * constructor leaves the field null, so a value constructor or a successful decode must run before
 * encode.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.durum;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecodeContext;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1ConsVioException;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1Integer;
import com.objsys.asn1j.runtime.Asn1InvalidLengthException;
import com.objsys.asn1j.runtime.Asn1MissingRequiredException;
import com.objsys.asn1j.runtime.Asn1SeqOrderException;
import com.objsys.asn1j.runtime.Asn1Tag;
import com.objsys.asn1j.runtime.Asn1Type;
import com.objsys.asn1j.runtime.IntHolder;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Bu sinif, kartta tutulan ve biyometrik dogrulamada yapilan yanlis dogrulamalarin sayisini ifade eden bir TAG
 * icermektedir. TAG bir integer ile verilir.
 *
 * @hide ekds operator
 */
public class Asn1BiyometrikHataSayaci extends Asn1Type {
    /**
     * Application class (64) with the constructed bit (32), number 2; it is read or written only
     * when decode or encode runs in explicit mode.
     */
    public static final Asn1Tag TAG = new Asn1Tag ((short) 64, (short) 32, 2);
    private Asn1Integer biyometrikHataSayaci;

    public Asn1BiyometrikHataSayaci () {
        init();
    }

    public Asn1BiyometrikHataSayaci (Asn1Integer biyometrikHataSayaci)
    {
        this.biyometrikHataSayaci = biyometrikHataSayaci;
    }

    /**
     * The long is wrapped without a range check, so a value such as 31 is accepted here and is
     * rejected only when encode runs.
     */
    public Asn1BiyometrikHataSayaci (long biyometrikHataSayaci)
    {
        this.biyometrikHataSayaci = new Asn1Integer (biyometrikHataSayaci);
    }

    public void init() {
        biyometrikHataSayaci = null;
    }

    @Override
    public void decode(Asn1BerDecodeBuffer buffer, boolean explicit, int implicitLengthValue) throws Asn1Exception, IOException
    {
        int bytesDecoded = 0;
        int implicitLength;
        Asn1BerDecodeContext mContext;
        Asn1Tag mTag;
        IntHolder elemLen = new IntHolder();

        // In explicit mode the outer tag is consumed and its content length replaces the caller's
        // implicit length, so the rest of the method works on the sequence contents.
        if (explicit)
            implicitLengthValue = matchTag(buffer, TAG);

        // Clearing first means a reused instance keeps no counter from an earlier decode.
        init();

        implicitLength = implicitLengthValue;

        mContext = new Asn1BerDecodeContext (buffer, (int)implicitLength);

        // 0 <<< biyometrikHataSayaci
        if (! mContext.matchElemTag ((short) 128, (short) 0, 0, elemLen, true))
            throw new Asn1MissingRequiredException (buffer);

        // The byte count is sampled so the bytes the integer actually used can be compared with
        // the length its tag announced; -9999 marks indefinite length, and the comparison is
        // skipped for it.
        bytesDecoded = buffer.getByteCount();
        biyometrikHataSayaci = new Asn1Integer();
        biyometrikHataSayaci.decode (buffer, false, elemLen.value);
        if ((biyometrikHataSayaci.value < 0) || (biyometrikHataSayaci.value > 30))
            throw new Asn1ConsVioException("biyometrikHataSayaci.value",
                                           biyometrikHataSayaci.value);
        if (((buffer.getByteCount() - bytesDecoded) != elemLen.value) && (elemLen.value != -9999))
            throw new Asn1InvalidLengthException ();

        // A second [0] still inside the sequence would be a duplicate counter and is rejected;
        // other leftover tags are not read here.
        if (! mContext.expired())
        {
            // Check for sequence order problem
            mTag = buffer.peekTag();

            if (mTag.equals ((short) 128, (short) 0, 0))
            {
                throw new Asn1SeqOrderException ();
            }
        }

        // An indefinite-length outer encoding ends with an end-of-contents marker, which must be
        // consumed so the buffer is left just past this value.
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

        // 0 >>> biyometrikHataSayaci
        if ((biyometrikHataSayaci.value < 0) || (biyometrikHataSayaci.value > 30))
            throw new Asn1ConsVioException("biyometrikHataSayaci.value",
                                           biyometrikHataSayaci.value);
        // Example: a counter of 3 gives one content byte, then the [0] tag and length add two more
        // (len 3); explicit mode adds the outer tag and length for a return of 5.
        len = biyometrikHataSayaci.encode (buffer, false);
        len += buffer.encodeTagAndLength ((short) 128, (short) 0, 0, len);
        aal += len;

        if (explicit)
        {
            aal += buffer.encodeTagAndLength (TAG, aal);
        }

        return aal;
    }

    @Override
    public void print (PrintStream out, String varName, int level)
    {
        indent (out, level);
        out.println(varName + " {");
        // A fresh instance prints only the braces, since the null field is skipped.
        if (biyometrikHataSayaci != null)
            biyometrikHataSayaci.print (out, "biyometrikHataSayaci", level + 1);
        indent (out, level);
        out.println("}");
    }

    public Asn1Integer getBiyometrikHataSayaci() {
        return biyometrikHataSayaci;
    }

}
