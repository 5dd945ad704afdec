/*
 * Declares two certificate reads: readEImzaSignatureCertificates returns a list of byte arrays,
 * and readKimlikDogrulamaCertificate returns a single array.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface;

import java.util.List;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

public interface ICertificateReader {
    List<byte[]>    readEImzaSignatureCertificates() throws TCKKAPIException;

    byte[]          readKimlikDogrulamaCertificate() throws TCKKAPIException;
}
