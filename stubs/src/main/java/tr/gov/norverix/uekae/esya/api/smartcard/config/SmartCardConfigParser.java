// Replaces the e-signature API's smart-card config reader (api.smartcard.config.SmartCardConfigParser).
// The format is this replacement's own (src/main/resources/config/smartcard-config.xml):
//   <smartcard-config>
//     <cardtype name="AKIS" application="ESIGN">     name: a CardType name (a new name adds a type);
//                                                     application: an Application name (optional)
//       <lib os="linux">libakisp11.so</lib>          the PKCS#11 driver: a file name looked up on the library
//                                                     path, or an absolute path; os = windows, linux or mac
//                                                     (a lib without os is for every system; the last one
//                                                     that fits this system wins)
//       <atr>3B9F978131FE...</atr>                   a further ATR of the type, hex (any number)
//     </cardtype>
//   </smartcard-config>
// Any other element or attribute is refused.
package tr.gov.norverix.uekae.esya.api.smartcard.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.Application;

public class SmartCardConfigParser {

    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

    public List<CardTypeConfig> readConfig(InputStream aXml) throws ESYAException {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(aXml).getDocumentElement();
        } catch (Exception e) {
            throw new ESYAException("Smart-card config cannot be read", e);
        }
        check(root, "smartcard-config");
        List<CardTypeConfig> configs = new ArrayList<>();
        for (Element cardType : children(root)) {
            check(cardType, "cardtype", "name", "application");
            if (cardType.getAttribute("name").isEmpty()) {
                throw new ESYAException("Smart-card config: cardtype without a name");
            }
            CardTypeConfig config = new CardTypeConfig(cardType.getAttribute("name"));
            if (cardType.hasAttribute("application")) {
                try {
                    config.setApplication(Application.valueOf(cardType.getAttribute("application")));
                } catch (IllegalArgumentException e) {
                    throw new ESYAException("Smart-card config: unknown application " + cardType.getAttribute("application"));
                }
            }
            for (Element child : children(cardType)) {
                if (child.getTagName().equals("lib")) {
                    check(child, "lib", "os");
                    String os = child.getAttribute("os");
                    if (!os.matches("|windows|linux|mac")) {
                        throw new ESYAException("Smart-card config: unknown os " + os);
                    }
                    if (os.isEmpty() || OS.startsWith(os)) {
                        config.setLibName(child.getTextContent().trim());
                    }
                } else {
                    check(child, "atr");
                    config.getATRs().add(child.getTextContent().trim());
                }
            }
            configs.add(config);
        }
        return configs;
    }

    private static List<Element> children(Element aParent) {
        List<Element> children = new ArrayList<>();
        for (Node node = aParent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static void check(Element aElement, String aName, String... aAttributes) throws ESYAException {
        if (!aElement.getTagName().equals(aName)) {
            throw new ESYAException("Smart-card config: unknown element " + aElement.getTagName() + ", expected " + aName);
        }
        NamedNodeMap attributes = aElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (!List.of(aAttributes).contains(attributes.item(i).getNodeName())) {
                throw new ESYAException("Smart-card config: unknown attribute " + attributes.item(i).getNodeName()
                        + " of " + aName);
            }
        }
    }
}
