// Replaces TimestampConfig of the e-signature API's XML signature configuration: the settings of an RFC 3161
// time-stamp server (URL, customer, password, digest algorithm of the imprint).
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import java.net.URI;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;

public class TimestampConfig {
    private final String mHost;
    private final String mUser;
    private final String mPassword;
    private final DigestAlg mDigestAlg;

    /** Refuses a host that is not an absolute URL; a null digest algorithm means SHA-256. */
    public TimestampConfig(String aHost, String aUser, String aPassword, DigestAlg aDigestAlg) throws ConfigurationException {
        URI uri;
        try {
            uri = new URI(aHost);
        } catch (Exception e) {
            throw new ConfigurationException("Zaman damgası sunucu adresi hatalı: " + aHost, e);
        }
        if (!uri.isAbsolute()) {
            throw new ConfigurationException("Zaman damgası sunucu adresi tam bir URL değil: " + aHost);
        }
        mHost = aHost;
        mUser = aUser;
        mPassword = aPassword;
        mDigestAlg = aDigestAlg == null ? DigestAlg.SHA256 : aDigestAlg;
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
