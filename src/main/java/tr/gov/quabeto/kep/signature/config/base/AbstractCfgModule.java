/*
 * Builds one cfg4j ConfigurationProvider from a fixed list of config file paths, merging those
 * files with environment variables and system properties. The configFilesPath and useURL system
 * properties, read once in the constructor, choose where the files come from: a URL-based source,
 * the file system under that path, or the classpath. Subclasses read their settings through
 * getConfigurationProvider().
 */
package tr.gov.quabeto.kep.signature.config.base;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.cfg4j.provider.ConfigurationProvider;
import org.cfg4j.provider.ConfigurationProviderBuilder;
import org.cfg4j.source.ConfigurationSource;
import org.cfg4j.source.classpath.ClasspathConfigurationSource;
import org.cfg4j.source.compose.MergeConfigurationSource;
import org.cfg4j.source.context.environment.Environment;
import org.cfg4j.source.context.environment.ImmutableEnvironment;
import org.cfg4j.source.context.filesprovider.ConfigFilesProvider;
import org.cfg4j.source.files.FilesConfigurationSource;
import org.cfg4j.source.system.EnvironmentVariablesConfigurationSource;
import org.cfg4j.source.system.SystemPropertiesConfigurationSource;

public abstract class AbstractCfgModule {
    private final ConfigurationProvider configurationProvider;

    public AbstractCfgModule(List<Path> configFiles) {
        // Hands the caller's list to whichever file source is chosen below; the list is held by
        // reference, not copied.
        ConfigFilesProvider configFilesProvider = new ConfigFilesProvider() {
            @Override
            public Iterable<Path> getConfigFiles() {
                return configFiles;
            }
        };

        String configFilePath = System.getProperty("configFilesPath");
        String useURLStr = System.getProperty("useURL");
        // Only the string true, in any letter case, enables URL loading, and only when
        // configFilesPath is also set; for example, yes or 1 yield false.
        boolean useURL = useURLStr == null ? false : Boolean.valueOf(useURLStr);

        if (configFilePath != null) {
            if (useURL) {
                ConfigurationSource source = new URLConfigurationSource(configFilesProvider);
                ConfigurationSource envSource = new EnvironmentVariablesConfigurationSource();
                ConfigurationSource sysSource = new SystemPropertiesConfigurationSource();

                // Here configFilesPath is passed unchanged as the environment name.
                Environment environment = new ImmutableEnvironment(configFilePath);
                // MergeConfigurationSource lets later sources win on conflicting keys, so system
                // properties override environment variables, which in turn override file values.
                configurationProvider = new ConfigurationProviderBuilder()
                        .withConfigurationSource(new MergeConfigurationSource(source, envSource, sysSource))
                        .withEnvironment(environment)
                        .build();
            } else {
                File file = new File(configFilePath);
                ConfigurationSource source = new FilesConfigurationSource(configFilesProvider);
                ConfigurationSource envSource = new EnvironmentVariablesConfigurationSource();
                ConfigurationSource sysSource = new SystemPropertiesConfigurationSource();

                // The path is made absolute, so a relative configFilesPath resolves against the
                // working directory, and FilesConfigurationSource looks up each listed file under
                // this directory.
                Environment environment = new ImmutableEnvironment(file.getAbsolutePath());
                configurationProvider = new ConfigurationProviderBuilder()
                        .withConfigurationSource(new MergeConfigurationSource(source, envSource, sysSource))
                        .withEnvironment(environment)
                        .build();
            }
        } else {
            // Without configFilesPath, the files are read from the classpath and no environment is
            // set.
            ConfigurationSource source = new ClasspathConfigurationSource(configFilesProvider);
            ConfigurationSource envSource = new EnvironmentVariablesConfigurationSource();
            ConfigurationSource sysSource = new SystemPropertiesConfigurationSource();

            configurationProvider = new ConfigurationProviderBuilder()
                    .withConfigurationSource(new MergeConfigurationSource(source, envSource, sysSource))
                    .build();
        }
    }

    public ConfigurationProvider getConfigurationProvider() {
        return this.configurationProvider;
    }

}
