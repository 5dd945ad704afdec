/*
 * Checks the card's authentication certificate against root certificates supplied by the caller,
 * while the certificate itself and its issuing certificate are read from the card. The working
 * validation path reads both certificates from the card, finds the supplied root that signed the
 * issuer, and hands all three to TCKKCertificateServiceUtil, which checks expiry, the PKIX path
 * and, if asked, OCSP. Both overloads that take no roots throw an unsupported-operation error.
 * Bouncy Castle parses the issuer certificate and is also the provider given to the base class.
 */
package tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.basic.service;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIError;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.exception.TCKKAPIException;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.communication.common.iface.IServiceContainer;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.operational.service.CertificateServiceBase;
import tr.gov.norverix.bilgem.uekae.ekds.tckk.api.service.CertificateStatus;

/**
 * TCKK kart üzerindeki sertifikalar işlenirken kullanılan servistir.
 */
public final class TCKKCertificateService extends CertificateServiceBase {

    private static final Logger LOGGER = Logger.getLogger(TCKKCertificateService.class);

    public TCKKCertificateService(IServiceContainer serviceContainer) throws TCKKAPIException {
        super(serviceContainer);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CertificateStatus validateKimlikDogrulamaCertificate(X509Certificate[] kokshsCertificates,
                                                                boolean ocspCheck) throws TCKKAPIException {
        // The base class reader supplies the authentication certificate; this and the issuer below
        // both come from the card, so only the roots come from the caller.
        X509Certificate certificate = getKimlikDogrulamaCertificate();
        X509Certificate kyshsCertificate = getYayinciSertifika();
        // Picks the first supplied root whose public key verifies the issuer's signature; a null
        // or empty kokshsCertificates, or no match, gives null.
        X509Certificate kokshsCertificate = TCKKCertificateServiceUtil
                .getTrustedTCKKCertFromOutside(kyshsCertificate, kokshsCertificates);
        if (kokshsCertificate == null) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException,
                    "Verilen KOKSHS sertifikaları ile kartın sertifika zinciri doğrulanamadı.");
        }
        // The card's issuer is passed on unchanged and is only checked for null there; whether it
        // really signed the authentication certificate is tested by the later PKIX path
        // validation.
        return TCKKCertificateServiceUtil.validateKimlikDogrulamaCertificate(certificate, ocspCheck, kyshsCertificate,
                kokshsCertificate);
    }

    @Override
    public CertificateStatus validateKimlikDogrulamaCertificate(boolean ocspCheck) throws TCKKAPIException {
        // Always throws; validation works only through the overload that takes root certificates.
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);

    }

    /**
     * Parses the issuer bytes read from the card as X.509 with Bouncy Castle; a parse failure is
     * rethrown with the CertificateException error code.
     */
    private X509Certificate getYayinciSertifika() throws TCKKAPIException {
        try {
            InputStream in = new ByteArrayInputStream(getCardObjectReader().readKartYayinciSertifikasi());
            return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                    .generateCertificate(in);
        } catch (CertificateException e) {
            throw new TCKKAPIException(TCKKAPIError.CertificateException, e);
        }
    }

    @Override
    public CertificateStatus validateKimlikDogrulamaCertificate() throws TCKKAPIException {
        throw new TCKKAPIException(TCKKAPIError.UnsupportedOperationException);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Provider getProvider() {
        // Returns a new Bouncy Castle instance on every call instead of a shared one.
        return new BouncyCastleProvider();
    }


}
