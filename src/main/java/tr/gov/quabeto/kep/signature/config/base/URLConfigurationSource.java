/*
 * Builds a cfg4j Properties set by reading each configured file from a URL under the environment's
 * name. getConfiguration reads every file afresh on each call and merges them in the order the
 * ConfigFilesProvider gives, so a key in a later file replaces the same key from an earlier one.
 * Nothing is cached, so init and reload have nothing to do.
 */
package tr.gov.quabeto.kep.signature.config.base;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Properties;

import org.cfg4j.source.ConfigurationSource;
import org.cfg4j.source.context.environment.Environment;
import org.cfg4j.source.context.filesprovider.ConfigFilesProvider;
import org.cfg4j.source.context.propertiesprovider.JsonBasedPropertiesProvider;
import org.cfg4j.source.context.propertiesprovider.PropertiesProviderSelector;
import org.cfg4j.source.context.propertiesprovider.PropertyBasedPropertiesProvider;
import org.cfg4j.source.context.propertiesprovider.YamlBasedPropertiesProvider;

/**
 * Reads the config files from a URL prefix: the environment name is the prefix (e.g. file:/etc/kep/ or
 * http://host/config/) and each file name is resolved against it. The parser is chosen by the file's
 * extension, as cfg4j's own sources do.
 */
public class URLConfigurationSource implements ConfigurationSource {
    private final ConfigFilesProvider configFilesProvider;
    /**
     * Picks the properties, YAML or JSON parser from the file name's extension.
     */
    private final PropertiesProviderSelector propertiesProviderSelector = new PropertiesProviderSelector(
            new PropertyBasedPropertiesProvider(), new YamlBasedPropertiesProvider(), new JsonBasedPropertiesProvider());

    public URLConfigurationSource(ConfigFilesProvider configFilesProvider) {
        this.configFilesProvider = configFilesProvider;
    }

    @Override
    public Properties getConfiguration(Environment environment) {
        // The trailing slash matters: URL resolution replaces everything after the last slash, so
        // without it the environment name's final path segment would be dropped from each file's
        // URL.
        String prefix = environment.getName().endsWith("/") ? environment.getName() : environment.getName() + "/";
        Properties properties = new Properties();
        for (Path path : configFilesProvider.getConfigFiles()) {
            // Each file name resolves relative to the prefix, and each stream is closed after its
            // file is read.
            try (InputStream input = new URL(new URL(prefix), path.toString()).openStream()) {
                properties.putAll(propertiesProviderSelector.getProvider(path.getFileName().toString()).getProperties(input));
            } catch (IOException e) {
                // One unreadable file, or a prefix that is not a valid URL, aborts the whole load
                // instead of returning a partial set.
                throw new IllegalStateException("Unable to load configuration from URL: " + prefix + path, e);
            }
        }
        return properties;
    }

    @Override
    public void init() {
        // Files are read on every getConfiguration call, nothing to prepare.
    }

    @Override
    public void reload() {
        // Nothing is cached.
    }
}
