/*
 * Converts between byte arrays and the upper-case hex text and unsigned big-endian numbers the
 * card data model uses; each static helper stands alone and keeps no state.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.common;

import java.nio.ByteBuffer;

import org.bouncycastle.util.encoders.Hex;

/**
 * Byte helpers of the card data model. Numbers are big-endian; a long is always 8 bytes.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Upper-case hex without separators; null gives null.
     */
    public static String bytesToHex(byte[] bytes) {
        // Hex.toHexString gives lower case, so {0x0A, 0xFF} becomes "0aff" and then "0AFF".
        return bytes == null ? null : Hex.toHexString(bytes).toUpperCase();
    }

    /**
     * Reads up to 8 big-endian bytes as an unsigned number (the 8-byte TCKN field of the rüşt message).
     */
    public static long byteArrayToLong(byte[] bytes) {
        // An empty array leaves this at 0.
        long value = 0;
        for (byte b : bytes) {
            // Masking with 0xFF stops a negative byte from sign-extending: {0x01, 0xFF} gives (1
            // << 8) | 255 = 511, not a negative value.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * The 8 big-endian bytes of value.
     */
    public static byte[] longToByteArray(long value) {
        // ByteBuffer writes big-endian by default, so 511 becomes 00 00 00 00 00 00 01 FF and
        // byteArrayToLong reads it back as 511.
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }
}
