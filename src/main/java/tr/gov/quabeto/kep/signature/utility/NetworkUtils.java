package tr.gov.quabeto.kep.signature.utility;

import java.net.Inet4Address;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Ağ işlemleri için bu sınıfı kullanılır
 */
public final class NetworkUtils {

    private static final Logger LOG = Logger.getLogger(NetworkUtils.class);

    private NetworkUtils() {
    }

    /**
     * Yerel IP adresini döndürür.
     * @return Yerel IP adresi
     */
    public static String getLocalIP() {
        // This fallback is returned when the local host cannot be resolved; the failure is only
        // logged.
        String ipAddress = "127.0.0.1";
        try {
            ipAddress = Inet4Address.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOG.warn(e);
        }
        return ipAddress;
    }

    /**
     * Yerel host adını döndürür.
     * @return Yerel Host adı
     */
    public static String getHostName() {
        // This fallback is returned when the local host cannot be resolved; the failure is only
        // logged.
        String hostname = "localhost";
        try {
            hostname = Inet4Address.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.warn(e);
        }
        return hostname;
    }
}
