/*
 * Loads a licence XML from the location formed by joining the API config's base directory and
 * licence file name, and passes it to LicenseUtil together with the string from getRandom. The
 * constructor resolves the URL once. initLicence() loads only while LicenseUtil reports no
 * licence, and initLicence(true) loads again regardless. Both loaders are synchronized on the
 * instance, so two callers sharing one object cannot load at the same time.
 */
package tr.gov.quabeto.kep.signature.norverix.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.utility.ResourceUtils;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.util.LicenseUtil;

public class NorverixLicenseConfig {

    private static final Logger LOGGER = Logger.getLogger(AbstractNorverixConfig.class);

    private final URL licenceFile;
    private KepNorverixApiConfig kepNorverixApiConfig;
    private static final int KEY = 5678;

    public NorverixLicenseConfig(KepNorverixApiConfig kepNorverixApiConfig) throws FileNotFoundException {
        LOGGER.debug("Lisans file:" + kepNorverixApiConfig.basedir() + kepNorverixApiConfig.licenceFile());
        this.kepNorverixApiConfig = kepNorverixApiConfig;
        // Base directory and file name are joined as plain strings, so the base must end with its
        // separator: "conf/" and "lic.xml" give "conf/lic.xml", but "conf" would give
        // "conflic.xml".
        this.licenceFile = ResourceUtils.getURL(kepNorverixApiConfig.basedir() + kepNorverixApiConfig.licenceFile());
    }

    public synchronized void initLicence() throws FileNotFoundException, ESYAException {
        // The null check and the load run under the same lock, so on one instance only the first
        // caller loads.
        if (LicenseUtil.getLicense() == null) {
            this.initLicence(true);
        }
    }

    public synchronized void initLicence(boolean initForce) throws FileNotFoundException, ESYAException {
        if (initForce) {
            try {
                InputStream license = this.licenceFile.openStream();
                LicenseUtil.setLicenseXml(license, this.getRandom());
            } catch (IOException e) {
                // Any IOException from opening the stream or setting the licence is rethrown as
                // FileNotFoundException carrying only the URL; the original exception is not
                // attached as its cause.
                throw new FileNotFoundException("Licence file cannot found. License file: " + this.licenceFile);
            }
        }
    }

    public URL getLicenceFile() {
        return licenceFile;
    }

    public KepNorverixApiConfig getKepNorverixApiConfig() {
        return this.kepNorverixApiConfig;
    }

    /**
     * Password of the licence file.
     */
    public String getRandom() {
        byte[] bytes = "LICENSE_PASSWORD_PLACEHOLDER".getBytes();
        return new String(bytes);
    }
}
