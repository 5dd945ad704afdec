/*
 * Signs one file as a CAdES-BES signature with the first signature certificate on a card, taking
 * the card type, PIN and output path from the caller instead of from the HSM configuration. After
 * the NORVERIX configuration is applied, the slot is found from the card type and a session is
 * opened. From then on, the finally block logs out if needed and closes that session whether
 * signing succeeds or throws. Failures reach the caller as exceptions rather than being printed.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.signature.AlreadySignedDataException;
import tr.gov.quabeto.kep.signature.norverix.signature.INorverixSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.tools.SignatureTypeUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartOp;

public final class GibFileSigner {

    private static final Logger LOGGER = Logger.getLogger(GibFileSigner.class);

    private GibFileSigner() {

    }


    /**
     * cardType gives the card's driver and locates the slot, and smartcardPIN is used for login.
     * The signature is written to signatureFilePath, overwriting any existing file.
     */
    public static void signFile(String filePath, String signatureFilePath, boolean includeData, CardType cardType, String smartcardPIN)
            throws IOException, ESYAException, PKCS11Exception, KepSignatureException, AlreadySignedDataException {

        // The object is created only for its side effect of applying the NORVERIX API configuration
        // before card access.
        new AbstractNorverixConfig(SignatureModule.getInstance().getKepNorverixApiConfig());

        NorverixSmartCard norverixSmartCard = new NorverixSmartCard(cardType);

        File toBeSignedFile = new File(filePath);
        // Format and level are fixed here, so every call produces a CAdES signature at BES level.
        ESignatureType eSignatureType = ESignatureType.BES;
        SignatureFileType signatureFileType = SignatureFileType.CADES;
        System.out.println("Signature File Type: " + signatureFileType.getName());
        System.out.println("Signature Type: " + eSignatureType.name());


        // The slot comes from the card type alone, not from a configured label as in the
        // command-line signer.
        long slotID = SmartOp.findSlotNumber(cardType);
        norverixSmartCard.openSession(slotID);
        try {

            List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();

            System.out.println("Certificate Count:" + eCertificateList.size());

            // An empty certificate list ends the call before any login.
            if (eCertificateList.size() == 0) {
                throw new ESYAException("Sertifika bulunamadı.");
            }

            // No serial check is made; the first certificate in the order
            // getSignatureECertificates returns is used.
            ECertificate certificate = eCertificateList.get(0);

            if (certificate != null) {

                System.out.println("Certificate:" + certificate.getSubject().stringValue());
                // Login happens only after a certificate is chosen. isLogin in the finally block
                // covers failures that occur before this line.
                norverixSmartCard.login(smartcardPIN);
                // The returned signer is not kept. The sign call below takes the signer and
                // certificate from getSelectedSigner and getSelectedCertificate, so this call must
                // come first.
                norverixSmartCard.getSigner(certificate, SignatureModule.getInstance().getKepSignatureConfig().signatureAlg());

                ISignable signable = new SignableFile(toBeSignedFile);

                INorverixSigner norverixSigner = new NorverixCadesSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                        SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(),
                        SignatureModule.getInstance().getKepPdfSignatureConfig());

                byte[] signature = norverixSigner.sign(SignatureTypeUtils.getESignatureType(eSignatureType), signable,
                        norverixSmartCard.getSelectedSigner(), norverixSmartCard.getSelectedCertificate(), Boolean.valueOf(includeData));

                File signedFile = new File(signatureFilePath);
                // Commons IO creates missing parent directories and overwrites any existing file
                // at signatureFilePath.
                FileUtils.writeByteArrayToFile(signedFile, signature);
            } else {
                throw new ESYAException("Sertifika bulunamadı.");
            }
        } finally {
            // The login and the session end here, whether the signing succeeded or not.
            if (norverixSmartCard.isLogin()) {
                norverixSmartCard.logout();
            }
            // After the logout above, the session is closed through the raw PKCS#11 C_CloseSession
            // call, using the session ID held by the card object.
            norverixSmartCard.getSmartCard().getPKCS11().C_CloseSession(norverixSmartCard.getSessionID());
        }
    }
}
