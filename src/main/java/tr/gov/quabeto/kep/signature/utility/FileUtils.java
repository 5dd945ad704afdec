package tr.gov.quabeto.kep.signature.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.IOUtils;

/**
 * Bu sınıf, dosya işlemleri için kullanılır.
 */
public final class FileUtils extends org.apache.commons.io.FileUtils {

    private FileUtils() {
    }

    /**
     * InputStream'i alıp belirlenen path'e dosya olarak yazar.
     *
     * @param path    Dosyanın yazılacağı Path
     * @param value   Dosyanın verisi
     * @param options Belirli dosya modları
     * @throws IOException          Hata
     * @throws NullPointerException Hata
     */
    public static void writeFile(Path path, InputStream value, OpenOption... options) throws IOException, NullPointerException {
        // getParent() is null for a single-element relative path, which throws the declared
        // NullPointerException. Missing parent directories are created first.
        File directory = new File(path.getParent().toUri());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The whole stream is read into memory before writing, and the stream is not closed here.
        // With no options, Files.write creates or truncates the file.
        Files.write(path, IOUtils.toByteArray(value), options);
    }

    /**
     * Byte Array'i alıp belirlenen path'e dosya olarak yazar.
     *
     * @param path    Dosyanın yazılacağı Path
     * @param value   Dosyanın verisi
     * @param options Belirli dosya modları
     * @throws IOException          Hata
     * @throws NullPointerException Hata
     */
    public static void writeFile(Path path, byte[] value, OpenOption... options) throws IOException, NullPointerException {
        // The mkdirs result is ignored, so a directory failure surfaces as an IOException from
        // Files.write.
        File directory = new File(path.getParent().toUri());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        Files.write(path, value, options);
    }

    /**
     * InputStream'i alıp belirlenen path'e dosya olarak yazar.
     *
     * @param path    Dosyanın yazılacağı String Path
     * @param value   Dosyanın verisi
     * @param options Belirli dosya modları
     * @throws IOException          Hata
     * @throws NullPointerException Hata
     */
    public static void writeFile(String path, InputStream value, OpenOption... options) throws IOException, NullPointerException {
        // Delegates to the Path overload, which has the same parent and option rules.
        writeFile(Paths.get(path), value, options);
    }

    /**
     * Byte Array'i alıp belirlenen path'e dosya olarak yazar.
     *
     * @param path    Dosyanın yazılacağı String Path
     * @param value   Dosyanın verisi
     * @param options Belirli dosya modları
     * @throws IOException          Hata
     * @throws NullPointerException Hata
     */
    public static void writeFile(String path, byte[] value, OpenOption... options) throws IOException, NullPointerException {
        writeFile(Paths.get(path), value, options);
    }

    /**
     * Verilen source  path'indeki dosyayı hedef path'e kopyalar.
     * @param sourcePath Kaynak Path
     * @param destinationPath Hedef Path
     * @return Hedefteki dosyanın Path'i
     * @throws IOException Hata
     */
    public static Path copyFile(Path sourcePath, Path destinationPath) throws IOException {
        File directory = new File(destinationPath.getParent().toUri());
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Without copy options, Files.copy throws FileAlreadyExistsException if the destination
        // exists.
        return Files.copy(sourcePath, destinationPath);
    }

    /**
     * Verilen yolun üst klasörünü oluşturur.
     * @param sourcePath Üst klasörü oluşturulacak Path
     * @return Klasör oluşturulduysa True, yoksa False
     */
    public static boolean createDirectory(Path sourcePath) {
        // Creates the parent of the given path, not the path itself. Returns false both when the
        // parent already exists and when mkdirs fails.
        File directory = new File(sourcePath.getParent().toUri());
        if (!directory.exists()) {
            return directory.mkdirs();
        }
        return false;
    }
}
