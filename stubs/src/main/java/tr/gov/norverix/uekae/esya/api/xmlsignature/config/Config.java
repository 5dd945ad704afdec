// Replaces Config of the e-signature API's XML signature part. Only what the set-up calls so
// far: reading the file, the time-stamp settings and the validation settings.
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import java.io.InputStream;

import org.w3c.dom.Element;

import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;

/**
 * The XML signature configuration read from an XML file, with the time-stamp settings and the
 * validation settings set by the program.
 */
public class Config {
    private final Element mRoot;
    private TimestampConfig mTimestampConfig;
    private final ValidationConfig mValidationConfig = new ValidationConfig();

    public Config(InputStream aConfigXml) throws ConfigurationException {
        mRoot = tr.gov.norverix.uekae.esya.api.signature.config.Config.parse(aConfigXml);
    }

    public Element getRoot() {
        return mRoot;
    }

    public TimestampConfig getTimestampConfig() {
        return mTimestampConfig;
    }

    public void setTimestampConfig(TimestampConfig aTimestampConfig) {
        mTimestampConfig = aTimestampConfig;
    }

    public ValidationConfig getValidationConfig() {
        return mValidationConfig;
    }
}
