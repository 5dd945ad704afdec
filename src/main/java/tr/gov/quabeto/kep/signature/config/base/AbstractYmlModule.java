/*
 * Loads one YAML file into an instance of the given class with a Jackson YAML mapper during
 * construction and exposes it through getConfig().
 */
package tr.gov.quabeto.kep.signature.config.base;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.net.URL;
import java.nio.file.Paths;

public abstract class AbstractYmlModule<T> {
    private final T config;

    public AbstractYmlModule(String configFile, Class<T> mClass) {

        try {
            URL mFile;
            String configFilePath = System.getProperty("configFilesPath");
            if (configFilePath != null) {
                // With configFilesPath set, the file is read from that directory; otherwise it
                // comes from the classpath, where a missing resource gives a null URL and
                // readValue then fails.
                mFile = Paths.get(configFilePath, configFile).toFile().toURI().toURL();
            } else {
                mFile = AbstractYmlModule.class.getClassLoader().getResource(configFile);
            }

            ObjectMapper objectMapper = new ObjectMapper(new YAMLFactory());
            config = objectMapper.readValue(mFile, mClass);
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so construction either yields a loaded config or
            // throws.
            throw new RuntimeException(e);
        }
    }

    public T getConfig() {
        return config;
    }

}
