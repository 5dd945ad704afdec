// Replaces Config of the e-signature API's XML signature part: the XML signature settings, read from the project's
// own plain format (config/xmlsignature-config.xml), plus the time-stamp and validation settings the program sets.
//
// The format: a root element <xml-signature-config> with these optional children, each at most once:
//   <canonicalization>URI</canonicalization>     canonicalization of SignedInfo and of time-stamped elements
//                                                (default http://www.w3.org/TR/2001/REC-xml-c14n-20010315)
//   <digest-method>SHA_256</digest-method>       a DigestMethod name: digest of the signing certificate, the
//                                                signature policy and the signed properties (default SHA_256)
//   <validate-certificate>true</validate-certificate>  verify also validates the signer's certificate under the
//                                                certificate validation policy (default true)
// Any other element, a repeated one or a bad value is refused with a ConfigurationException.
package tr.gov.norverix.uekae.esya.api.xmlsignature.config;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.gov.norverix.uekae.esya.api.signature.config.ConfigurationException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.DigestMethod;

public class Config {
    private String mCanonicalization = CanonicalizationMethod.INCLUSIVE;
    private DigestMethod mDigestMethod = DigestMethod.SHA_256;
    private TimestampConfig mTimestampConfig;
    private final ValidationConfig mValidationConfig = new ValidationConfig();

    public Config(InputStream aConfigXml) throws ConfigurationException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            root = factory.newDocumentBuilder().parse(aConfigXml).getDocumentElement();
        } catch (Exception e) {
            throw new ConfigurationException("XML imza ayar dosyası okunamadı: " + e.getMessage(), e);
        }
        if (!"xml-signature-config".equals(root.getTagName())) {
            throw new ConfigurationException("XML imza ayar dosyasının kökü <xml-signature-config> olmalı: <" + root.getTagName() + ">");
        }
        String seen = " ";
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = node.getNodeName();
            String value = node.getTextContent().trim();
            if (seen.contains(" " + name + " ")) {
                throw new ConfigurationException("XML imza ayarı iki kez verilmiş: <" + name + ">");
            }
            seen += name + " ";
            if ("canonicalization".equals(name) && value.startsWith("http")) {
                mCanonicalization = value;
            } else if ("digest-method".equals(name) && isDigestMethod(value)) {
                mDigestMethod = DigestMethod.valueOf(value);
            } else if ("validate-certificate".equals(name) && value.matches("true|false")) {
                mValidationConfig.setValidateCertificate(Boolean.parseBoolean(value));
            } else {
                throw new ConfigurationException("XML imza ayarı tanınmıyor: <" + name + ">" + value + "</" + name + ">");
            }
        }
    }

    private static boolean isDigestMethod(String aName) {
        for (DigestMethod method : DigestMethod.values()) {
            if (method.name().equals(aName)) {
                return true;
            }
        }
        return false;
    }

    public String getCanonicalization() {
        return mCanonicalization;
    }

    public DigestMethod getDigestMethod() {
        return mDigestMethod;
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
