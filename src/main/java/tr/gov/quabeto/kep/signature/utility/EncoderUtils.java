package tr.gov.quabeto.kep.signature.utility;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.BCodec;
import org.apache.commons.codec.net.QCodec;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Each method builds a new commons-codec instance per call, so nothing is shared between calls.
 */
public final class EncoderUtils {

    private EncoderUtils() {
    }

    /**
     * QuotedPrintable algoritmasıyla kodlar
     *
     * @param value kodlanacak değer
     * @return kodlanmış ifade
     * @throws EncoderException Exception
     */
    public static String encodeQP(String value) throws EncoderException {
        // In quoted-printable output, bytes outside the printable range become =XX, e.g. "="
        // becomes "=3D".
        QuotedPrintableCodec qCodec = new QuotedPrintableCodec();
        return qCodec.encode(value);
    }

    /**
     * QuotedPrintable algoritmasıyla çözer
     *
     * @param encodedValue çözülecek değer
     * @return çözülmüş ifade
     * @throws DecoderException Exception
     */
    public static String decodeQP(String encodedValue) throws DecoderException {
        QuotedPrintableCodec qCodec = new QuotedPrintableCodec();
        return qCodec.decode(encodedValue);
    }

    /**
     * QCodec Q algoritmasıyla kodlar
     *
     * @param value kodlanacak değer
     * @return kodlanmış ifade
     * @throws EncoderException Exception
     */
    public static String encodeQ(String value) throws EncoderException {
        // Produces an RFC 1522 encoded-word of the form =?charset?Q?text?=, as used in mail
        // headers.
        QCodec qCodec = new QCodec();
        return qCodec.encode(value);
    }

    /**
     * QCodec Q algoritmasıyla çözer
     *
     * @param encodedValue çözülecek değer
     * @return çözülmüş ifade
     * @throws DecoderException Exception
     */
    public static String decodeQ(String encodedValue) throws DecoderException {
        // Expects the encoded-word form; malformed input throws DecoderException.
        QCodec qCodec = new QCodec();
        return qCodec.decode(encodedValue);
    }

    /**
     * BCodec B algoritmasıyla kodlar
     *
     * @param value kodlanacak değer
     * @return kodlanmış ifade
     * @throws EncoderException Exception
     */
    public static String encodeB(String value) throws EncoderException {
        // Produces an encoded-word of the form =?charset?B?base64?=.
        BCodec bCodec = new BCodec();
        return bCodec.encode(value);
    }

    /**
     * BCodec B algoritmasıyla çözer
     *
     * @param encodedValue çözülecek değer
     * @return çözülmüş ifade
     * @throws DecoderException Exception
     */
    public static String decodeB(String encodedValue) throws DecoderException {
        // Expects the =?charset?B?...?= form; malformed input throws DecoderException.
        BCodec bCodec = new BCodec();
        return bCodec.decode(encodedValue);
    }
}
