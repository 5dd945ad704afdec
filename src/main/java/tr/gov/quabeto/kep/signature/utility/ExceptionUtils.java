package tr.gov.quabeto.kep.signature.utility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Exception işlemleri için bu sınıfı kullanılır
 */
public final class ExceptionUtils extends org.apache.commons.lang3.exception.ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Exception'ı String'e çevirir.
     *
     * @param ex Exception
     * @return String gösterim
     */
    public static String toStringException(Exception ex) {
        // The full stack trace, including causes, is printed into memory and returned as text.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(outputStream, true, StandardCharsets.UTF_8);
        ex.printStackTrace(printStream);
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Throwable'i String'e çevirir.
     *
     * @param ex Throwable
     * @return String gösterim
     */
    public static String toStringException(Throwable ex) {
        // Same as the Exception overload. Calls with an Exception argument resolve to the overload
        // above.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(outputStream, true, StandardCharsets.UTF_8);
        ex.printStackTrace(printStream);
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }
}
