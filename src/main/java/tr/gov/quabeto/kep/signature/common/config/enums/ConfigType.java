/*
 * Names the two configuration formats and picks one from the core.configType system property,
 * matched case-insensitively. A missing, empty, null or unrecognized value yields CFG4J, so no
 * method here returns null.
 */
package tr.gov.quabeto.kep.signature.common.config.enums;

public enum ConfigType {
    CFG4J,
    YML;


    public static ConfigType fromValue(String value) {
        for (ConfigType configType : values()) {
            if (configType.name().equalsIgnoreCase(value)) {
                return configType;
            }
        }
        return CFG4J;
    }

    public static ConfigType getSystemConfig() {
        String configTypeStr = System.getProperty("core.configType");
        if (configTypeStr != null && configTypeStr.length() > 0) {
            return ConfigType.fromValue(configTypeStr);
        }
        return CFG4J;
    }

}
