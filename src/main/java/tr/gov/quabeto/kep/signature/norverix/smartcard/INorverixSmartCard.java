/*
 * Describes a smart card that lists its signature and encryption certificates, builds a signer for
 * a chosen certificate and lets that choice be read back later, along with card type and login
 * state; NorverixSmartCard implements it.
 */
package tr.gov.quabeto.kep.signature.norverix.smartcard;

import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public interface INorverixSmartCard {
    List<ECertificate> getSignatureECertificates() throws ESYAException;

    List<ECertificate> getEncryptionECertificates() throws ESYAException;

    BaseSigner getSigner(ECertificate aCert) throws SmartCardException;

    BaseSigner getSigner(ECertificate aCert, String aSigningAlg) throws SmartCardException;

    BaseSigner getSigner(ECertificate aCert, String aSigningAlg, AlgorithmParameterSpec aParams) throws SmartCardException;

    /**
     * Returns the signer from the latest successful getSigner call; in NorverixSmartCard it is
     * null until such a call has been made.
     */
    BaseSigner getSelectedSigner();

    ECertificate getSelectedCertificate();

    CardType getCardType();

    boolean isLogin() throws SmartCardException;
}
