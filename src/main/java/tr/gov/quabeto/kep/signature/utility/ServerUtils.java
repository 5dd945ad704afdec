package tr.gov.quabeto.kep.signature.utility;

/**
 * Server ile ilgili işlemler için bu sınıf kullanılır.
 */
public final class ServerUtils {

    /**
     * Yerel IP
     */
    private static final String IP = NetworkUtils.getLocalIP();

    /**
     * Yerel Host adı
     */
    private static final String DNS = NetworkUtils.getHostName();

    private ServerUtils() {
    }

    /**
     * Yerel IP adresini döndürür.
     *
     * @return Yerel IP
     */
    public static String getIP() {
        // IP and DNS are resolved once at class load, so later network changes are not reflected.
        return IP;
    }

    /**
     * Yerel Host adresini döndürür.
     *
     * @return Yerel Host
     */
    public static String getDNS() {
        return DNS;
    }

}
