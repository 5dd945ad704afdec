/*
 * Gathers constant strings in one place: the jnlp.config file name, keys for the version,
 * data-fetch and data-send URLs, the SSL check, the server and stream timeouts and the applet
 * header, plus one-letter codes named CADES, PADES, SMIME and XADES.
 */
package tr.gov.quabeto.kep.digitalsignature.utilities;

public final class PropertiesNames {
    public static final String FILE_NAME = "jnlp.config";

    public static final String GET_VERSION_URL = "getvers_url";
    public static final String GET_DATA_URL = "getdata_url";
    public static final String SEND_DATA_URL = "setdata_url";
    public static final String SSL_CHECK = "ssl_check";
    public static final String SERVER_TIMEOUT = "server_timeout";
    public static final String STREAM_READ_TIMEOUT = "stream_read_timeout";
    public static final String APPLET_HEADER = "applet.header";

    public static final String CADES = "C";
    public static final String PADES = "P";
    public static final String SMIME = "S";
    public static final String XADES = "X";


    /**
     * The private constructor blocks instantiation.
     */
    private PropertiesNames() {

    }

}
