/*
 * Lists class path resources under a folder by asking the class loader for every location of that
 * folder and walking each one: directories recursively through addFiles, jars by scanning all
 * their entries. Both branches build names relative to the class path, so a resource found in two
 * locations is added only once.
 */
package tr.gov.quabeto.kep.signature.utility;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Bu sınıf, class path'teki kaynakları listelemek için kullanılır.
 */
public final class ResourceList {

    private ResourceList() {
    }

    /**
     * Verilen sınıfın class loader'ında root altındaki (alt klasörler dahil), suffix ile biten
     * kaynakların class path'e göre isimlerini (ör. "certs/kok.crt") listeye ekler. Klasör ve jar
     * içindeki kaynakların ikisi de bulunur.
     *
     * @param anchor Class loader'ı kullanılacak sınıf
     * @param root   Kök klasör, ör. "certs/"
     * @param suffix Dosya sonu, ör. ".crt"
     * @param result Bulunanların ekleneceği liste
     * @return result
     * @throws IOException Okuma hatası
     */
    public static List<String> getFileListing(Class<?> anchor, String root, String suffix, List<String> result)
            throws IOException {
        // A root without a trailing slash gets one, so "certs" and "certs/" list the same names
        // and the jar prefix test cannot match a sibling such as "certsOld/".
        String prefix = root.endsWith("/") ? root : root + "/";
        ClassLoader loader = anchor.getClassLoader();
        Enumeration<URL> roots = loader.getResources(prefix);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            // Only file: locations and jar-backed connections are read; any other protocol is
            // passed over.
            if ("file".equals(url.getProtocol())) {
                try {
                    addFiles(new File(url.toURI()), prefix, suffix, result);
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            } else {
                URLConnection connection = url.openConnection();
                if (connection instanceof JarURLConnection) {
                    JarFile jar = ((JarURLConnection) connection).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        // startsWith also takes entries in deeper subfolders, matching the
                        // recursive walk done for directories.
                        if (name.startsWith(prefix) && name.endsWith(suffix) && !result.contains(name)) {
                            result.add(name);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Names are the prefix plus the file name, the prefix growing by one folder per level, e.g.
     * "certs/sub/a.crt". listFiles returns null for a folder it cannot read, which is then
     * skipped.
     */
    private static void addFiles(File directory, String prefix, String suffix, List<String> result) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, prefix + file.getName() + "/", suffix, result);
            } else if (file.getName().endsWith(suffix) && !result.contains(prefix + file.getName())) {
                result.add(prefix + file.getName());
            }
        }
    }
}
