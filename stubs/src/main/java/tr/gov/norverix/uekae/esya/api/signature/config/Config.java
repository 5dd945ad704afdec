// Replaces Config of the e-signature API's signature package (the PAdES/generic signature
// configuration). Only what the set-up calls so far: reading the file, the time-stamp settings
// and the certificate validation policies.
package tr.gov.norverix.uekae.esya.api.signature.config;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

/**
 * The signature configuration read from an XML file, with the time-stamp settings and the
 * validation policies set by the program.
 */
public class Config {
    private final Element mRoot;
    private TimestampConfig mTimestampConfig;
    private CertValidationPolicies mCertValidationPolicies;

    public Config(InputStream aConfigXml) throws ConfigurationException {
        mRoot = parse(aConfigXml);
    }

    /** The root element of an XML configuration; a DOCTYPE is refused. */
    public static Element parse(InputStream aXml) throws ConfigurationException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(aXml).getDocumentElement();
        } catch (Exception e) {
            throw new ConfigurationException("Configuration cannot be read: " + e.getMessage(), e);
        }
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

    public CertValidationPolicies getCertificateValidationPolicies() {
        return mCertValidationPolicies;
    }

    public void setCertificateValidationPolicies(CertValidationPolicies aPolicies) {
        mCertValidationPolicies = aPolicies;
    }
}
