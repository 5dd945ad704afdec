package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service;

import java.security.cert.X509Certificate;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;

/**
 * Reads the card's kimlik doğrulama certificate and extracts holder details from it.
 */
public interface ITCKKCertificateService
{
	public X509Certificate getKimlikDogrulamaCertificate() throws TCKKAPIException;
	public String getTCKimlikNumarasi(X509Certificate certificate) throws TCKKAPIException;
	public String getCardSerialNumber(X509Certificate certificate) throws TCKKAPIException;

	/**
	 * Kart sahibinin AdiVeSoyadi bilgisini döner
	 *
	 * @param certificate Kimlik d.sertifikası
	 * @return Kart sahibinin Adi Ve Soyadi bilgisi
	 * @throws TCKKAPIException
	 */
	public String getAdiVeSoyadi(X509Certificate certificate) throws TCKKAPIException;

	public String getCertificateIssuer(X509Certificate certificate) throws TCKKAPIException;
	/**
	 * The overloads differ in where the certificate comes from. Here an explicit array is
	 * validated; the other two use the certificate read from the card.
	 */
	public CertificateStatus validateKimlikDogrulamaCertificate(X509Certificate[] x509Certificates, boolean ocspCheck) throws TCKKAPIException;

    /**
     * Karttan okunan "kimlik.d" sertifikasını doğrular.
     *
     * @param useOfflineCheck sertifikaları kontrol ederken çevrimdışı kontrol kullanılacaksa true
     * @return Doğrulamanın sonucu
     * @throws TCKKAPIException
     */
	public CertificateStatus validateKimlikDogrulamaCertificate(boolean useOfflineCheck) throws TCKKAPIException;
	/**
	 * Validates the certificate read from the card without choosing the offline option explicitly.
	 */
	public CertificateStatus validateKimlikDogrulamaCertificate() throws TCKKAPIException;
}
