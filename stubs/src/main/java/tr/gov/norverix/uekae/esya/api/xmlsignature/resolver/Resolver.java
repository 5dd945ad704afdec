// Replaces Resolver of the e-signature API's XML signature part: turns a URI or a path into a document, through
// the context's offline resolvers first, then as a file, a URL or a class path resource (relative ones below the
// context's base directory).
package tr.gov.norverix.uekae.esya.api.xmlsignature.resolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import tr.gov.norverix.uekae.esya.api.xmlsignature.Context;
import tr.gov.norverix.uekae.esya.api.xmlsignature.XMLSignatureException;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.Document;
import tr.gov.norverix.uekae.esya.api.xmlsignature.document.InMemoryDocument;

public final class Resolver {

    private Resolver() {
    }

    public static Document resolve(String aURI, Context aContext) throws XMLSignatureException {
        for (OfflineResolver resolver : aContext.getExternalResolvers()) {
            String path = resolver.getFilePath(aURI);
            if (path != null) {
                return new InMemoryDocument(read(path, null), aURI, resolver.getMimeType(aURI), null);
            }
        }
        return new InMemoryDocument(read(aURI, aContext.getBaseDir()), aURI, "text/xml", null);
    }

    private static byte[] read(String aLocation, String aBaseDir) throws XMLSignatureException {
        try (InputStream in = open(aLocation, aBaseDir)) {
            if (in == null) {
                throw new XMLSignatureException("Belge bulunamadı: " + aLocation);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new XMLSignatureException("Belge okunamadı: " + aLocation + " (" + e.getMessage() + ")", e);
        }
    }

    private static InputStream open(String aLocation, String aBaseDir) throws IOException {
        if (aLocation.startsWith("classpath:")) {
            String name = aLocation.substring("classpath:".length()).replaceFirst("^/+", "");
            return Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        }
        if (aLocation.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(aLocation).exists()) {
            return new URL(aLocation).openStream();
        }
        File file = new File(aLocation);
        if (file.exists() || file.isAbsolute() || aBaseDir == null || aBaseDir.isEmpty()) {
            return file.exists() ? new FileInputStream(file) : null;
        }
        boolean joined = aBaseDir.endsWith("/") || aBaseDir.endsWith(":") || aBaseDir.endsWith(File.separator);
        return open(aBaseDir + (joined ? "" : "/") + aLocation, null);
    }
}
