/*
 * Timestamp server settings: the host, customer number and password, the hash algorithm and a PDF
 * flag.
 */
package tr.gov.quabeto.kep.signature.common.config.signature;

public interface KepSignatureTimestampConfig {

    String host();

    int customer();

    String customerPassword();

    String hashAlg();

    boolean signWithTimestampPdf();

}
