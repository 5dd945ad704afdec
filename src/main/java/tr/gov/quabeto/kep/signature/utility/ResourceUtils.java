/*
 * Turns a resource location into a URL or a File. A "classpath:" location is looked up through the
 * thread's context class loader, or this class's loader when none is set. Anything else is tried
 * as a URL first and as a file path when it does not parse. classpathName and getClassLoader are
 * shared by both public methods, so they resolve names the same way.
 */
package tr.gov.quabeto.kep.signature.utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Bu sınıf, "classpath:" önekli ya da düz dosya yolu/URL olarak verilen kaynakları çözmek için
 * kullanılır.
 */
public final class ResourceUtils {

    public static final String CLASSPATH_URL_PREFIX = "classpath:";

    private ResourceUtils() {
    }

    /**
     * "classpath:isim" class path'teki kaynağın URL'ini verir. Kaynak yoksa, açıldığında
     * FileNotFoundException veren bir "classpath:" URL'i döner; çağıranlar bu hatayı kendi
     * mesajlarıyla sarar. Diğer yerler önce URL, olmazsa dosya yolu olarak alınır.
     *
     * @param location Kaynağın yeri
     * @return URL
     * @throws FileNotFoundException Yer URL'e çevrilemezse
     */
    public static URL getURL(String location) throws FileNotFoundException {
        if (location == null) {
            throw new FileNotFoundException("Resource location is null");
        }
        try {
            if (location.startsWith(CLASSPATH_URL_PREFIX)) {
                String name = classpathName(location);
                URL url = getClassLoader().getResource(name);
                // When the resource is absent now, the returned URL looks it up again each time it
                // is opened, so the missing resource surfaces as FileNotFoundException at open
                // time rather than here.
                return url != null ? url : new URL(null, location, new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        URL found = getClassLoader().getResource(name);
                        if (found == null) {
                            throw new FileNotFoundException("Class path resource not found: " + name);
                        }
                        return found.openConnection();
                    }
                });
            }
            // A path such as "img/logo.png" has no protocol, so the URL constructor fails and the
            // path becomes a file: URL made absolute against the working directory.
            try {
                return new URL(location);
            } catch (MalformedURLException ex) {
                return new File(location).toURI().toURL();
            }
        } catch (MalformedURLException ex) {
            throw new FileNotFoundException("Resource location cannot be resolved to URL: " + location);
        }
    }

    /**
     * Kaynağı dosya sisteminde bir File olarak verir. Class path kaynağı bulunamazsa ya da bir
     * dosya değilse (ör. jar içinde) FileNotFoundException verir; düz yol olduğu gibi alınır.
     *
     * @param location Kaynağın yeri
     * @return Dosya
     * @throws FileNotFoundException Kaynak bir dosyaya çözülemezse
     */
    public static File getFile(String location) throws FileNotFoundException {
        if (location == null) {
            throw new FileNotFoundException("Resource location is null");
        }
        URL url;
        if (location.startsWith(CLASSPATH_URL_PREFIX)) {
            url = getClassLoader().getResource(classpathName(location));
            if (url == null) {
                throw new FileNotFoundException("Class path resource not found: " + location);
            }
        } else {
            try {
                url = new URL(location);
            } catch (MalformedURLException ex) {
                // A plain path is returned as a File without checking that it exists.
                return new File(location);
            }
        }
        // Jar, http and other non-file URLs cannot be a File, e.g. a class path resource packed
        // inside a jar.
        if (!"file".equals(url.getProtocol())) {
            throw new FileNotFoundException("Resource is not a file in the file system: " + url);
        }
        try {
            // toURI decodes escapes such as %20; when the URL is not a valid URI, or File rejects
            // that URI, the raw path of the URL is used instead.
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException ex) {
            return new File(url.getFile());
        }
    }

    private static String classpathName(String location) {
        // Example: classpath:\img\logo.png becomes "img/logo.png", since ClassLoader.getResource
        // takes names without a leading slash.
        String name = location.substring(CLASSPATH_URL_PREFIX.length()).replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    private static ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : ResourceUtils.class.getClassLoader();
    }
}
