package tr.gov.quabeto.kep.signature.utility;

/**
 * Bu sınıf, dosya ismi işlemleri için kullanılır.
 */
public class FilenameUtils extends org.apache.commons.io.FilenameUtils {

    public static final String REPLACE_CHAR = "_";

    /**
     * Dosya ismindeki Windows ya da Linux için sakıncalı karakterleri temizler.
     *
     * @param name temizlenecek isim
     * @return temizlenmiş isim
     */
    public static String sanitizeFilename(String name) {
        // Each run of forbidden characters collapses to one underscore, e.g. "a/:b" becomes "a_b".
        return name.replaceAll("[\\\\/:\"*?<>|]+", REPLACE_CHAR);
    }
}
