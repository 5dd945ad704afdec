// Replaces Config of the e-signature API's signature package (the PAdES/generic signature configuration): read from
// config/esya-signature-config.xml, with the time-stamp settings and validation policies the program sets.
//
// The file (this replacement's own format; a DOCTYPE or any other element is refused):
//   <signature-config>
//     <sign-with-timestamp>false</sign-with-timestamp>   optional: a new PAdES signature carries a signature time stamp
//     <timestamp host="http://localhost:8089/tsa" user="1" password="" digest="SHA-256"/>
//                                                         optional: the time-stamp server (the program may set its own)
//   </signature-config>
package tr.gov.norverix.uekae.esya.api.signature.config;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.signature.certval.CertValidationPolicies;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

/**
 * The signature configuration read from an XML file, with the time-stamp settings and the
 * validation policies set by the program.
 */
public class Config {
    private final Element mRoot;
    private boolean mSignWithTimestamp;
    private TimestampConfig mTimestampConfig;
    private CertValidationPolicies mCertValidationPolicies;

    public Config(InputStream aConfigXml) throws ConfigurationException {
        mRoot = parse(aConfigXml);
        if (!"signature-config".equals(mRoot.getTagName())) {
            throw new ConfigurationException("İmza ayar dosyasının kökü signature-config olmalı: " + mRoot.getTagName());
        }
        for (Node node = mRoot.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            if ("sign-with-timestamp".equals(element.getTagName())) {
                String value = element.getTextContent().trim();
                if (!value.equals("true") && !value.equals("false")) {
                    throw new ConfigurationException("sign-with-timestamp true ya da false olmalı: " + value);
                }
                mSignWithTimestamp = Boolean.parseBoolean(value);
            } else if ("timestamp".equals(element.getTagName())) {
                DigestAlg digest = DigestAlg.fromName(element.getAttribute("digest").isEmpty() ? "SHA-256" : element.getAttribute("digest"));
                if (digest == null) {
                    throw new ConfigurationException("Bilinmeyen özet algoritması: " + element.getAttribute("digest"));
                }
                mTimestampConfig = new TimestampConfig(element.getAttribute("host"), element.getAttribute("user"),
                        element.getAttribute("password"), digest);
            } else {
                throw new ConfigurationException("İmza ayar dosyasında bilinmeyen öğe: " + element.getTagName());
            }
        }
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

    public boolean isSignWithTimestamp() {
        return mSignWithTimestamp;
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
