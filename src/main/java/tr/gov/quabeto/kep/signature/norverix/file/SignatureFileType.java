/*
 * Lists the four signature formats, each with its display name and the extension used for its
 * signature files.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.Serializable;

public enum SignatureFileType implements Serializable {
    //SMIME, CADES, XADES, PADES
    SMIME("SMIME", "eml"), CADES("CADES", "p7s"), XADES("XADES", "xml"), PADES("PADES", "pdf");

    private String name;
    private String extension;

    private SignatureFileType(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    /**
     * Matching ignores case, so cades gives CADES. A name that matches no constant yields SMIME,
     * while null yields null.
     */
    public static SignatureFileType findEnumValue(String name) {

        if (name == null) {
            return null;
        }

        try{
            return Enum.valueOf(SignatureFileType.class, name.toUpperCase());
        }catch (IllegalArgumentException e){
            return SMIME;
        }

    }

    /**
     * The extension is compared ignoring case, so P7S gives CADES. An unknown extension yields
     * SMIME, and null yields null.
     */
    public static SignatureFileType findByExtension(String extension) {

        if (extension == null) {
            return null;
        }

        for (SignatureFileType signatureFileType : SignatureFileType.values()) {
            if (signatureFileType.extension.equalsIgnoreCase(extension)) {
                return signatureFileType;
            }
        }

        return SignatureFileType.SMIME;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }
}
