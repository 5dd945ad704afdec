// Replaces the e-signature API's SignatureFactory: reads a signature container of a given or detected format.
// PAdES is read by pades.pdfbox.PAdESContainer (PDFBox), CAdES by impl.CAdESContainer (cmssignature).
package tr.gov.norverix.uekae.esya.api.signature;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESContainer;
import tr.gov.norverix.uekae.esya.api.pades.pdfbox.PAdESContext;
import tr.gov.norverix.uekae.esya.api.signature.impl.CAdESContainer;

public final class SignatureFactory {

    private SignatureFactory() {
    }

    /** Reads a container of aFormat; a PAdES container takes a PAdESContext (a plain Context gets default settings). */
    public static SignatureContainer readContainer(SignatureFormat aFormat, InputStream aIn, Context aContext) throws SignatureException {
        if (aFormat == SignatureFormat.PAdES) {
            PAdESContext context = aContext instanceof PAdESContext ? (PAdESContext) aContext : new PAdESContext(null);
            if (!(aContext instanceof PAdESContext) && aContext != null) {
                context.setConfig(aContext.getConfig());
            }
            return new PAdESContainer(aIn, context);
        }
        if (aFormat == SignatureFormat.CAdES) {
            return new CAdESContainer(aIn, aContext);
        }
        throw new SignatureException("Bu imza biçimi okunamıyor: " + aFormat);
    }

    /** Reads a container whose format is told by its first bytes: "%PDF" is PAdES, a DER SEQUENCE CAdES. */
    public static SignatureContainer readContainer(InputStream aIn, Context aContext) throws SignatureException {
        BufferedInputStream in = new BufferedInputStream(aIn);
        byte[] head = new byte[4];
        try {
            in.mark(head.length);
            in.readNBytes(head, 0, head.length);
            in.reset();
        } catch (IOException e) {
            throw new SignatureException("İmzalı veri okunamadı: " + e.getMessage(), e);
        }
        if (new String(head, StandardCharsets.ISO_8859_1).equals("%PDF")) {
            return readContainer(SignatureFormat.PAdES, in, aContext);
        }
        if (head[0] == 0x30) {
            return readContainer(SignatureFormat.CAdES, in, aContext);
        }
        throw new SignatureException("İmza biçimi tanınmadı.");
    }
}
