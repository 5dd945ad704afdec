/*
 * Checks the utility package's helpers by their observable results. IMAP password hashes are
 * checked against an independent crypt implementation, and the encoders by round trips. File
 * helpers run in a JUnit temporary folder, and digests are compared with MessageDigest. The time
 * formatters are checked on fixed calendars and also from four threads at once.
 */
package tr.gov.quabeto.kep.signature.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.IntStream;

import org.apache.commons.codec.DecoderException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.soulwing.crypt4j.Crypt;

/** LU4: the utility package. */
class UtilitiesTest {
    /**
     * A fresh temporary folder for each test, deleted by JUnit afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void lu4ImapPasswordIsSha256Crypt() throws Exception {
        String hash = ImapUtils.generateImapPassword("gizli");
        // $5$ marks SHA-256 crypt; the salt between the dollar signs must be 16 lower-case hex
        // characters.
        assertTrue(hash.matches("\\$5\\$[0-9a-f]{16}\\$.+"), hash);
        // The salt part is everything before the last $, e.g. "$5$0123456789abcdef"; hashing the
        // password again with it must give the same hash.
        String salt = hash.substring(0, hash.lastIndexOf('$'));
        assertEquals(hash, Crypt.crypt("gizli".toCharArray(), salt));
        // A second call gives a different hash, so each call draws a new salt.
        assertNotEquals(hash, ImapUtils.generateImapPassword("gizli"));
        // A null password gives null rather than an exception.
        assertNull(ImapUtils.generateImapPassword(null));
    }

    @Test
    void lu4EncodersRoundTripAndRejectMalformed() throws Exception {
        String text = "Şifre = ğüç";
        // Quoted-printable turns = into =3D.
        assertEquals("a=3Db", EncoderUtils.encodeQP("a=b"));
        assertEquals(text, EncoderUtils.decodeQP(EncoderUtils.encodeQP(text)));
        // Q encoding yields an encoded word marked with the UTF-8 charset.
        assertTrue(EncoderUtils.encodeQ(text).startsWith("=?UTF-8?Q?"));
        assertEquals(text, EncoderUtils.decodeQ(EncoderUtils.encodeQ(text)));
        assertEquals(text, EncoderUtils.decodeB(EncoderUtils.encodeB(text)));
        // Text that is not B-encoded is rejected with DecoderException.
        assertThrows(DecoderException.class, () -> EncoderUtils.decodeB("not encoded"));
    }

    @Test
    void lu4FilesDigestsNamesTimesAndExceptions() throws Exception {
        Path target = dir.resolve("a/b/c.txt");
        // writeFile creates the missing a/b folders; the second call appends, so the file reads
        // "biriki".
        FileUtils.writeFile(target, new ByteArrayInputStream("bir".getBytes()));
        FileUtils.writeFile(target.toString(), "iki".getBytes(), StandardOpenOption.APPEND);
        assertEquals("biriki", Files.readString(target));
        // copyFile creates the target's folder and returns the target path.
        assertEquals(dir.resolve("d/c.txt"), FileUtils.copyFile(target, dir.resolve("d/c.txt")));
        // Copying onto the now existing file fails, so copyFile does not overwrite.
        assertThrows(Exception.class, () -> FileUtils.copyFile(target, dir.resolve("d/c.txt")));
        // A missing source gives NoSuchFileException even though the target folder is also
        // missing.
        assertThrows(NoSuchFileException.class, () -> FileUtils.copyFile(dir.resolve("yok"), dir.resolve("e/f")));
        // createDirectory also makes the missing parents and reports true.
        assertTrue(FileUtils.createDirectory(dir.resolve("x/y/z")));
        assertTrue(Files.isDirectory(dir.resolve("x/y")));

        assertArrayEquals(MessageDigest.getInstance("SHA-384").digest("v".getBytes()), DigestUtils.getDigest("v".getBytes(), "SHA-384"));
        // An unknown algorithm name comes out as NoSuchAlgorithmException.
        assertThrows(NoSuchAlgorithmException.class, () -> DigestUtils.getDigest(new byte[0], "SHA-999"));
        // In the expected name, the slash and the run of colon and asterisk each end up as a
        // single underscore.
        assertEquals("rapor_2024_01.pdf", FilenameUtils.sanitizeFilename("rapor/2024:*01.pdf"));

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the constant; seconds are set to 0, and
        // milliseconds keep their current value, which the formats don't show.
        calendar.set(2024, Calendar.MARCH, 5, 7, 9, 0);
        // Day and month with leading zeros, slash-separated; the hour text below also pads to two
        // digits.
        assertEquals("05/03/2024", TimeUtils.getDate(calendar));
        assertEquals("07:09", TimeUtils.getHour(calendar));
        // Only the shape is checked, since the value is the current time: two-digit fields with a
        // dot before the last pair.
        assertTrue(TimeUtils.formattedTime().matches("\\d{2}\\.\\d{2}\\.\\d{4} \\d{2}:\\d{2}\\.\\d{2}"));

        // Both messages and the Caused by line must appear, so the cause chain is printed along
        // with the outer exception.
        String trace = ExceptionUtils.toStringException(new IllegalStateException("dış", new RuntimeException("iç")));
        assertTrue(trace.contains("dış") && trace.contains("Caused by") && trace.contains("iç"));
    }

    @Test
    void lu4TimesFromSeveralThreadsAtOnce() throws Exception {
        // Four threads each format their own calendar 20,000 times; any state the formatters
        // shared between threads could carry one thread's fields into another's result.
        ExecutorService threads = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = new ArrayList<>();
        for (int day = 1; day <= 4; day++) {
            Calendar calendar = Calendar.getInstance();
            // Day d gives day of month and hour 5d and minute 11d, e.g. d = 4 gives day 20, hour
            // 20, minute 44, so every thread expects a different text.
            calendar.set(2024, Calendar.MARCH, day * 5, day * 5, day * 11, 0);
            String expected = String.format("%02d/03/2024 %02d:%02d", day * 5, day * 5, day * 11);
            // calendar and expected are fresh in each loop pass, so each task captures its own
            // pair.
            results.add(threads.submit(() -> IntStream.range(0, 20000)
                    .allMatch(i -> expected.equals(TimeUtils.getDate(calendar) + " " + TimeUtils.getHour(calendar)))));
        }
        // shutdown lets the submitted tasks finish and accepts no more.
        threads.shutdown();
        for (Future<Boolean> result : results) {
            // get() waits for its task and rethrows any failure inside it wrapped in
            // ExecutionException.
            assertTrue(result.get());
        }
    }
}
