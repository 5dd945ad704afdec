package tr.gov.quabeto.kep.signature.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tr.gov.quabeto.kep.signature.common.config.enums.ConfigType;
import tr.gov.quabeto.kep.signature.config.base.ISignatureModule;
import tr.gov.quabeto.kep.signature.config.signature.SignatureCfgModule;
import tr.gov.quabeto.kep.signature.config.yml.signature.SignatureYmlModule;

/** LU1 (cfg4j settings) and LU2 (YAML settings). */
class ConfigModulesTest {
    @TempDir
    Path dir;

    @AfterEach
    void clear() {
        for (String key : new String[] {"configFilesPath", "useURL", "signature.pin", "core.configType"}) {
            System.clearProperty(key);
        }
    }

    private void writeSignatureConfig(String from, String to) throws IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("signatureConfig.yml")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(from, to);
            Files.write(dir.resolve("signatureConfig.yml"), text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void lu1SettingsFromClasspathDirectoryUrlAndSystemProperty() throws IOException {
        ISignatureModule module = SignatureModule.getInstance(ConfigType.CFG4J);
        assertEquals("RSA-with-SHA256", module.getKepSignatureConfig().signatureAlg());
        assertEquals("SHA-256", module.getTimestampConfig().hashAlg());
        assertEquals("classpath:", module.getKepNorverixApiConfig().basedir());
        assertFalse(VerificationModule.getInstance(ConfigType.CFG4J).getKepVerificationConfig().ignoreGrace());
        assertEquals("config/certval-policy.xml", NorverixModule.getInstance(ConfigType.CFG4J).getKepNorverixApiConfig().certvalConfigFile());

        writeSignatureConfig("RSA-with-SHA256", "ECDSA-with-SHA384");
        System.setProperty("configFilesPath", dir.toString());
        assertEquals("ECDSA-with-SHA384", new SignatureCfgModule().getKepSignatureConfig().signatureAlg());

        System.setProperty("useURL", "true");
        System.setProperty("configFilesPath", dir.toUri().toString());
        System.setProperty("signature.pin", "4321");
        SignatureCfgModule fromUrl = new SignatureCfgModule();
        assertEquals("ECDSA-with-SHA384", fromUrl.getKepSignatureConfig().signatureAlg());
        assertEquals("4321", fromUrl.getKepSignatureConfig().pin());
        assertEquals(0, fromUrl.getKepHsmConfig().slotID());
    }

    @Test
    void cfg4jFailsOnMissingKeyOrFile() throws IOException {
        System.setProperty("configFilesPath", dir.toString());
        assertThrows(IllegalStateException.class, SignatureCfgModule::new);
        System.setProperty("useURL", "true");
        System.setProperty("configFilesPath", dir.toUri().toString());
        assertThrows(IllegalStateException.class, SignatureCfgModule::new);

        System.clearProperty("useURL");
        System.setProperty("configFilesPath", dir.toString());
        writeSignatureConfig("  pin: PIN_PLACEHOLDER\n  signatureAlg", "  signatureAlg");
        assertThrows(RuntimeException.class, SignatureCfgModule::new);
    }

    @Test
    void lu2SettingsThroughYaml() throws IOException {
        System.setProperty("core.configType", "yml");
        ISignatureModule module = SignatureModule.getInstance(ConfigType.getSystemConfig());
        assertTrue(module instanceof SignatureYmlModule);
        assertEquals("http://localhost:8089/tsa", module.getTimestampConfig().host());
        assertEquals("AKIS", module.getKepHsmConfig().hsmType());
        assertEquals(100, module.getKepPdfSignatureConfig().x());
        assertEquals("TR", module.getKepNorverixApiConfig().language());
        assertFalse(VerificationModule.getInstance(ConfigType.YML).getKepVerificationConfig().forceStrictReferenceUse());

        writeSignatureConfig("  hsmType: AKIS", "  hsmType: AKIS\n  unknownKey: 1");
        System.setProperty("configFilesPath", dir.toString());
        assertThrows(RuntimeException.class, SignatureYmlModule::new);
        Files.delete(dir.resolve("signatureConfig.yml"));
        assertThrows(RuntimeException.class, SignatureYmlModule::new);
    }
}
