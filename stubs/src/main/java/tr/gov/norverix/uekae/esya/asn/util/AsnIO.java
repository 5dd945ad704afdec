// Replaces the e-signature API's file helper AsnIO ("dosyayaz": write to a file).
package tr.gov.norverix.uekae.esya.asn.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class AsnIO {

    private AsnIO() {
    }

    /** Writes the bytes to the file, creating or overwriting it. */
    public static void dosyayaz(byte[] data, String path) throws IOException {
        Files.write(Paths.get(path), data);
    }
}
