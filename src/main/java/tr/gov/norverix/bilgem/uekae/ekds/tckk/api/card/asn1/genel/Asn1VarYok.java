/*
 * Models a three-valued ASN.1 ENUMERATED limited to 0, 1 and 2, with one shared instance per value
 * that is built on first use. valueOf, and the nested DECODER through it, turn a number or a
 * BER-decoded enumerated value into that shared instance and throw Asn1InvalidEnumException for
 * any other number. encode performs the same range check before delegating to the runtime.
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

public class Asn1VarYok extends Asn1Enumerated
{

    /**
     * Cached per-value instances, each filled on the first call of its factory. Because they are
     * protected, subclasses can read or replace them.
     */
    protected static Asn1VarYok belirsiz = null;

    protected static Asn1VarYok var = null;

    protected static Asn1VarYok yok = null;

    public static final int BELIRSIZ = 0;
    public static final int VAR = 1;
    public static final int YOK = 2;

    public static final Decoder DECODER = new Decoder();

    protected Asn1VarYok(int value)
    {
        super(value);
    }

    public static Asn1VarYok belirsiz()
    {
        if (belirsiz == null) {
            belirsiz = new Asn1VarYok(BELIRSIZ);
        }
        return belirsiz;
    }

    public static Asn1VarYok var()
    {
        if (var == null) {
            var = new Asn1VarYok(VAR);
        }
        return var;
    }

    public static Asn1VarYok yok()
    {
        if (yok == null) {
            yok = new Asn1VarYok(YOK);
        }
        return yok;
    }

    /**
     * For example, valueOf(1) returns the var() instance, while valueOf(5) throws.
     */
    public static Asn1VarYok valueOf(int varYokInt) throws Asn1InvalidEnumException
    {
        switch (varYokInt) {
            case BELIRSIZ:
                return belirsiz();
            case VAR:
                return var();
            case YOK:
                return yok();
            default:
                throw new Asn1InvalidEnumException(varYokInt);
        }
    }

    public int encode(Asn1BerEncodeBuffer encBuf, boolean tagAndLenghtFlag)
            throws Asn1Exception
    {
        // Rejects values that reached the object through the protected constructor, so only 0, 1
        // and 2 are ever encoded.
        if (value == BELIRSIZ || value == VAR || value == YOK)
            return super.encode(encBuf, tagAndLenghtFlag);

        throw new Asn1InvalidEnumException(value);
    }

    /**
     * A value outside the three constants, which only a subclass can create, prints as UNDEFINED
     * instead of throwing.
     */
    public String toString()
    {
        switch (value) {
            case BELIRSIZ: return "belirsiz";
            case VAR     : return "var";
            case YOK     : return "yok";
            default      : return "UNDEFINED";
        }
    }

    public void print(java.io.PrintStream out, String varName, int level)
    {
        indent(out, level);
        out.println(varName + " = " + toString());
    }

    /**
     * Each decoded element is mapped through valueOf, so it becomes one of the shared instances
     * and an out-of-range number fails during decoding.
     */
    public static class Decoder implements Asn1BerDecoder {
        public Asn1Type decode (Asn1BerDecodeBuffer decBuf,
                             boolean tagAndLenghtFlag, int explicitTagLengthFlag)
                throws Asn1Exception, IOException
        {
            return Asn1VarYok.valueOf(decBuf.decodeEnumValue(tagAndLenghtFlag, explicitTagLengthFlag));
        }
    }
}
