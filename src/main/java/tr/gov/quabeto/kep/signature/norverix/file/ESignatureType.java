package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.Serializable;

public enum ESignatureType implements Serializable {

    BES,
    EPES,
    EST,
    ESC,
    // 1. Form Kullanimi
    ESX_Type1,
    // 2. Form Kullanimi
    ESX_Type2,
    ESXL,
    // 1. Form Kullanimi
    ESXL_Type1,
    // 2. Form Kullanimi
    ESXL_Type2,
    ESA,
    ESA_V2;

    /**
     * null gives null. The name is matched ignoring case; any other name falls back to ESA_V2
     * instead of throwing.
     */
    public static ESignatureType findEnumValue(String name) {

        if (name == null) {
            return null;
        }
        for (ESignatureType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return ESA_V2;
    }
}
