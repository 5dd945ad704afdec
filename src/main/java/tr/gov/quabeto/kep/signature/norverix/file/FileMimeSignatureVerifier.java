/*
 * Batch tool that reads MIME message file paths, one per line, from "listVerifier", verifies the
 * signature of each message, and appends one tab-separated result line per file to
 * "verification.log". Each message is parsed separately to extract its From and Message-ID headers
 * for the log line. A failure on one file is logged as an error line and the loop continues with
 * the next path. Every 1000 files a progress line is written and the log is flushed.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import tr.gov.quabeto.kep.signature.norverix.verification.MimeSignatureVerifier;
import tr.gov.quabeto.kep.signature.norverix.verification.SignatureVerificationResult;

public class FileMimeSignatureVerifier {
    public static void main(String[] args) {

        // Both names are relative, so they resolve against the working directory.
        String listFile = "listVerifier";       // input file
        String logFile = "verification.log";       // output (append)

        // The log is opened in append mode with a 1 MB buffer; closing it at the end of this block
        // flushes whatever the progress flushes left behind, including the summary.
        try (
                BufferedReader reader = new BufferedReader(new FileReader(listFile));
                BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true), 1024 * 1024)
        ) {
            String filePath;
            int count = 0;

            while ((filePath = reader.readLine()) != null) {

                filePath = filePath.trim();
                // Blank lines are skipped and are not counted.
                if (filePath.isEmpty()) continue;

                count++;
                processFile(filePath, writer);

                // Progress is reported at 1000, 2000 and so on, counting processed paths,
                // including ones that ended in an error line.
                if (count % 1000 == 0) {
                    String progress = "Processed " + count + " files...";
                    System.out.println(progress);
                    writer.write(progress);
                    writer.newLine();
                    writer.flush(); // sadece progress flush
                }
            }

            String summary = "Finished. Total processed files: " + count;
            System.out.println(summary);
            writer.write(summary);
            writer.newLine();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void processFile(String filePath, BufferedWriter writer) {

        try {
            MimeSignatureVerifier verifier = new MimeSignatureVerifier(filePath);

            Properties props = new Properties();
            // getDefaultInstance returns the same shared session on each call after the first.
            Session session = Session.getDefaultInstance(props, null);

            String mid = "";
            String from = "";

            try (FileInputStream fis = new FileInputStream(filePath)) {

                MimeMessage mimeMessage = new MimeMessage(session, fis);
                // With a null delimiter only the first header value is returned, or null when the
                // header is absent.
                mid = mimeMessage.getHeader("Message-ID", null);
                from = mimeMessage.getHeader("From", null);

                if (from != null) {
                    // decodeText turns RFC 2047 encoded words into plain text; collapsing
                    // whitespace joins folded header lines into one line.
                    from = MimeUtility.decodeText(from).trim();
                    from = from.replaceAll("\\s+", " ").trim();
                }
            }

            SignatureVerificationResult result = verifier.verify();

            // A missing header is concatenated as the text "null"; the line ends with a tab after
            // the path.
            String logLine =
                    from + "\t" +
                            mid + "\t" +
                            result.isVerified() + "\t" +
                            result.getMessage() + "\t" +
                            filePath + "\t";

            System.out.println(logLine);

            writer.write(logLine);
            writer.newLine(); // Buffer içine ekler

        } catch (Exception e) {
            // Errors while writing the error line are swallowed, so one bad file never stops the
            // batch.
            try {
                String errorLine =
                        "FILE: " + filePath +
                                "\tERROR: " + e.getClass().getSimpleName() +
                                " - " + e.getMessage();

                System.out.println(errorLine);

                writer.write(errorLine);
                writer.newLine();

            } catch (Exception ignored) {
                // bilinçli olarak boş
            }
        }
    }
}
