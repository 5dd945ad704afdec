/*
 * Static helpers that turn bytes into Base64 text and back through Commons Codec; the private
 * constructor keeps the class from being instantiated.
 */
package tr.gov.quabeto.kep.signature.utility;

import org.apache.commons.codec.binary.Base64;

/**
 * Bu sınıf Base64 kodlama işlemleri için kullanılır.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeBase64String(data);
    }

    public static byte[] fromBase64(String data) {
        return Base64.decodeBase64(data);
    }
}
