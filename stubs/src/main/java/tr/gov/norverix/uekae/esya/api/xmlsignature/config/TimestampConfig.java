// Replaces TimestampConfig of the e-signature API's XML signature configuration: the settings of
// a time-stamp server.
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import java.net.URI;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;

/**
 * Time-stamp server address, customer, password and digest algorithm.
 */
public class TimestampConfig {
    private final String mHost;
    private final String mUser;
    private final String mPassword;
    private final DigestAlg mDigestAlg;

    /** Refuses a host that is not an absolute URL. */
    public TimestampConfig(String aHost, String aUser, String aPassword, DigestAlg aDigestAlg) throws ConfigurationException {
        URI uri;
        try {
            uri = new URI(aHost);
        } catch (Exception e) {
            throw new ConfigurationException("Bad time-stamp host: " + aHost, e);
        }
        if (!uri.isAbsolute()) {
            throw new ConfigurationException("Time-stamp host is not an absolute URL: " + aHost);
        }
        mHost = aHost;
        mUser = aUser;
        mPassword = aPassword;
        mDigestAlg = aDigestAlg;
    }

    public String getHost() {
        return mHost;
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPassword;
    }

    public DigestAlg getDigestAlg() {
        return mDigestAlg;
    }
}
