/*
 * Base class for the format-specific verifiers. It hands the Norverix API config from the
 * VerificationModule singleton to AbstractNorverixConfig and keeps the verification and API
 * configs from that singleton for subclasses. Subclasses supply verify and getSignatures and set
 * signerCertificate while verifying; getSignerCertificate then returns that certificate.
 */
package tr.gov.quabeto.kep.signature.norverix.verification;

import java.io.IOException;

import tr.gov.quabeto.kep.signature.common.config.norverix.KepNorverixApiConfig;
import tr.gov.quabeto.kep.signature.common.config.verification.KepVerificationConfig;
import tr.gov.quabeto.kep.signature.config.VerificationModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;

public abstract class SignatureVerifier extends AbstractNorverixConfig implements ISignatureVerifier {

    /**
     * Field initializers run only after the AbstractNorverixConfig constructor has returned, so
     * these fields are filled once that constructor has finished.
     */
    private final KepVerificationConfig kepVerificationConfig = VerificationModule.getInstance().getKepVerificationConfig();
    private final KepNorverixApiConfig kepNorverixApiConfig = VerificationModule.getInstance().getKepNorverixApiConfig();

    /**
     * İmzalayanının sertifikası
     */
    protected ECertificate signerCertificate;

    /**
     * Hands the API config to AbstractNorverixConfig. Construction can fail with IOException or
     * ESYAException.
     */
    protected SignatureVerifier() throws IOException, ESYAException {
        super(VerificationModule.getInstance().getKepNorverixApiConfig());
    }

    public KepVerificationConfig getKepVerificationConfig() {
        return kepVerificationConfig;
    }

    @Override
    public KepNorverixApiConfig getKepNorverixApiConfig() {
        return kepNorverixApiConfig;
    }

    @Override
    public ECertificate getSignerCertificate() {
        return signerCertificate;
    }
}
