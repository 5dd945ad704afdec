// Replaces ConfigurationException of the e-signature API's signature configuration: a bad or
// unreadable signature configuration.
package tr.gov.norverix.uekae.esya.api.signature.config;

public class ConfigurationException extends Exception {

    public ConfigurationException(String aMessage) {
        super(aMessage);
    }

    public ConfigurationException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
