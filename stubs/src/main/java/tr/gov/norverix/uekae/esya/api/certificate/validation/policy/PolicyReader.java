// Replaces PolicyReader of the e-signature API's certificate validation. The policy file format
// below is this replacement's own.
package tr.gov.norverix.uekae.esya.api.certificate.validation.policy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;

/**
 * Reads a certificate validation policy. The format is plain XML: a root element
 * {@code validation-policy} whose children name, in any order and number, the classes that find
 * and save what validation uses, each with its string parameters:
 * <pre>
 * &lt;validation-policy&gt;
 *   &lt;trusted-certificate-finder class="...find.certificate.trusted.TrustedCertificateFinderFromFileSystem"&gt;
 *     &lt;param name="dizin" value="%HOME%/kok"/&gt;       (directory of trusted root certificates)
 *   &lt;/trusted-certificate-finder&gt;
 *   &lt;certificate-finder class="..."&gt; ... &lt;/certificate-finder&gt;   (issuer candidates)
 *   &lt;crl-finder class="..."&gt; ... &lt;/crl-finder&gt;
 *   &lt;certificate-saver class="..."&gt; ... &lt;/certificate-saver&gt;   (issuer certificates of a path)
 *   &lt;crl-saver class="..."&gt; ... &lt;/crl-saver&gt;               (CRLs used)
 * &lt;/validation-policy&gt;
 * </pre>
 * Finders extend {@code find.certificate.CertificateFinder} (trusted ones too) or
 * {@code find.crl.CRLFinder}; savers extend {@code save.CertificateSaver} or {@code save.CRLSaver}.
 * Each needs a public no-argument constructor and reads its parameters from {@code mParameters}.
 * Path values may hold environment variables ({@code %HOME%}); the classes expand them. Any other
 * element, a missing class or a parameter without name is an error.
 */
public final class PolicyReader {

    private PolicyReader() {
    }

    public static ValidationPolicy readValidationPolicy(InputStream aPolicyXml) throws ESYAException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(aPolicyXml).getDocumentElement();
        } catch (Exception e) {
            throw new ESYAException("Validation policy cannot be read: " + e.getMessage(), e);
        }
        if (!"validation-policy".equals(root.getTagName())) {
            throw new ESYAException("Validation policy must start with <validation-policy>, not <" + root.getTagName() + ">");
        }
        ValidationPolicy policy = new ValidationPolicy();
        FindingPolicy finding = policy.bulmaPolitikasiAl();
        for (Element entry : children(root)) {
            List<PolicyClassInfo> target;
            switch (entry.getTagName()) {
                case "trusted-certificate-finder": target = finding.getTrustedCertificateFinders(); break;
                case "certificate-finder": target = finding.getCertificateFinders(); break;
                case "crl-finder": target = finding.getCRLFinders(); break;
                case "certificate-saver": target = policy.getCertificateSavers(); break;
                case "crl-saver": target = policy.getCRLSavers(); break;
                default: throw new ESYAException("Unknown element in validation policy: <" + entry.getTagName() + ">");
            }
            String className = entry.getAttribute("class").trim();
            if (className.isEmpty()) {
                throw new ESYAException("<" + entry.getTagName() + "> has no class attribute");
            }
            PolicyParameters parameters = new PolicyParameters();
            for (Element param : children(entry)) {
                if (!"param".equals(param.getTagName()) || param.getAttribute("name").isEmpty()) {
                    throw new ESYAException("<" + entry.getTagName() + "> may hold only <param name=\"..\" value=\"..\"/>");
                }
                parameters.addParameter(param.getAttribute("name"), param.getAttribute("value"));
            }
            target.add(new PolicyClassInfo(className, parameters));
        }
        return policy;
    }

    private static List<Element> children(Element aParent) {
        List<Element> list = new ArrayList<>();
        for (Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
