/*
 * Models a three-valued ASN.1 ENUMERATED that accepts only 0, 1 and 2, and backs each value with
 * one shared instance created on first use. valueOf maps an integer to that instance and rejects
 * any other number. The nested DECODER reads a BER enumerated value and passes it through valueOf,
 * so decoded values are the same shared objects. encode repeats the range check before handing off
 * to the runtime's enumerated encoding.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.card.asn1.genel;

import com.objsys.asn1j.runtime.Asn1BerDecodeBuffer;
import com.objsys.asn1j.runtime.Asn1BerDecoder;
import com.objsys.asn1j.runtime.Asn1BerEncodeBuffer;
import com.objsys.asn1j.runtime.Asn1Enumerated;
import com.objsys.asn1j.runtime.Asn1Exception;
import com.objsys.asn1j.runtime.Asn1InvalidEnumException;
import com.objsys.asn1j.runtime.Asn1Type;

import java.io.IOException;

/**
 * Rust nesnelerinin enum yapısıdır.
 * Rust, çocuk ya da reşit olduğunu göstermek için kullanılır.
 *
 */
public class Asn1Rust extends Asn1Enumerated
{

    /**
     * Cached instances, each filled by the first call of its factory method and returned unchanged
     * on every later call.
     */
    private static Asn1Rust belirsiz = null;

    private static Asn1Rust cocuk = null;

    private static Asn1Rust resit = null;

    public static final int BELIRSIZ = 0;
    public static final int COCUK = 1;
    public static final int RESIT = 2;

    public static final Decoder DECODER = new Decoder();

    protected Asn1Rust(int value)
    {
        super(value);
    }

    public static Asn1Rust belirsiz()
    {
        if (belirsiz == null) {
            belirsiz = new Asn1Rust(BELIRSIZ);
        }
        return belirsiz;
    }

    public static Asn1Rust cocuk()
    {
        if (cocuk == null) {
            cocuk = new Asn1Rust(COCUK);
        }
        return cocuk;
    }

    public static Asn1Rust resit()
    {
        if (resit == null) {
            resit = new Asn1Rust(RESIT);
        }
        return resit;
    }

    /**
     * For example, valueOf(2) returns the same object as resit(), while valueOf(3) or any negative
     * number throws Asn1InvalidEnumException.
     */
    public static Asn1Rust valueOf(int rustInt) throws Asn1InvalidEnumException
    {
        switch (rustInt) {
            case BELIRSIZ:
                return belirsiz();
            case COCUK:
                return cocuk();
            case RESIT:
                return resit();
            default:
                throw new Asn1InvalidEnumException(rustInt);
        }
    }

    public int encode(Asn1BerEncodeBuffer encBuf, boolean tagAndLenghtFlag)
            throws Asn1Exception
    {
        // A subclass can reach the protected constructor with any int, so a value outside the
        // three constants is rejected here rather than written out.
        if (value == BELIRSIZ || value == COCUK || value == RESIT)
            return super.encode(encBuf, tagAndLenghtFlag);

        throw new Asn1InvalidEnumException(value);
    }

    public String toString()
    {
        switch (value) {
            case BELIRSIZ: return "belirsiz";
            case COCUK   : return "cocuk";
            case RESIT   : return "resit";
            default      : return "UNDEFINED";
        }
    }

    public void print(java.io.PrintStream out, String varName, int level)
    {
        indent(out, level);
        out.println(varName + " = " + toString());
    }

    /**
     * Unlike belirsiz(), these getters never create an instance, so each returns null until its
     * factory or valueOf has run once for that value.
     */
    public static Asn1Rust getBelirsiz()
    {
        return belirsiz;
    }

    public static Asn1Rust getCocuk()
    {
        return cocuk;
    }

    public static Asn1Rust getResit()
    {
        return resit;
    }

    /**
     * Decoding goes through valueOf, so an out-of-range number fails during decoding instead of
     * producing a new object.
     */
    public static class Decoder implements Asn1BerDecoder {
        public Asn1Type decode (Asn1BerDecodeBuffer decBuf,
                             boolean tagAndLenghtFlag, int explicitTagLengthFlag)
                throws Asn1Exception, IOException
        {
            return Asn1Rust.valueOf(decBuf.decodeEnumValue(tagAndLenghtFlag, explicitTagLengthFlag));
        }
    }

}
