/*
 * Command-line tool that either signs a file with a certificate kept on an HSM or, when the first
 * argument is slotID, lists each slot's token label and signature certificates. Both modes first
 * apply the NORVERIX API configuration, build the card object from the configured HSM type and
 * read the slot list. Signing picks the slot whose token label equals the configured label and
 * opens a session on it. It then finds the certificate whose serial equals the configured serial,
 * logs in with the configured PIN and passes the file to the signer chosen by SIGNATURE_FILE_TYPE,
 * writing the result beside the input file.
 */
package tr.gov.quabeto.kep.signature.norverix.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.quabeto.kep.signature.config.SignatureModule;
import tr.gov.quabeto.kep.signature.norverix.config.AbstractNorverixConfig;
import tr.gov.quabeto.kep.signature.norverix.signature.AlreadySignedDataException;
import tr.gov.quabeto.kep.signature.norverix.signature.INorverixSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.KepSignatureException;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixCadesSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixMimeSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixPadesSigner;
import tr.gov.quabeto.kep.signature.norverix.signature.NorverixXadesSigner;
import tr.gov.quabeto.kep.signature.norverix.smartcard.NorverixSmartCard;
import tr.gov.quabeto.kep.signature.norverix.tools.SignatureTypeUtils;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.cmssignature.ISignable;
import tr.gov.norverix.uekae.esya.api.cmssignature.SignableFile;
import tr.gov.norverix.uekae.esya.api.common.ESYAException;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.CardType;
import tr.gov.norverix.uekae.esya.api.smartcard.pkcs11.SmartCardException;

public final class FileSigner {

    private static final Logger LOGGER = Logger.getLogger(FileSigner.class);

    private FileSigner() {

    }

    public static void main(String[] args) {

        // Checked exceptions from any step are caught below and printed; a failed signing then
        // ends the process with status 1, as the IllegalArgumentException for missing arguments
        // does.
        try {
            // With no arguments, or with help in any letter case as the first argument, only the
            // usage text is printed and no configuration or card is touched.
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                System.out.println("Kullanımı: java -jar file-signer.jar FILE_PATH SIGNATURE_FILE_TYPE SIGNATURE_TYPE INCLUDE_DATA");
                System.out.println("SIGNATURE_FILE_TYPE: SMIME, CADES, XADES, PADES");
                System.out.println("SIGNATURE_TYPE: BES, EPES, EST, ESC, ESX_Type1, ESX_Type2, ESXL, ESXL_Type1, ESXL_Type2, ESA, ESA_V2");
                System.out.println("INCLUDE_DATA: true, false");
                System.out.println("Slot Listesi: java -jar file-signer.jar slotID");
                return;
            }

            // The object is created only for its side effect of applying the NORVERIX API
            // configuration. This must happen before any card or signing call below.
            new AbstractNorverixConfig(SignatureModule.getInstance().getKepNorverixApiConfig());

            // The HSM type name from configuration selects the card driver. The slot list below is
            // read in both modes, so the card is accessed before the remaining arguments are
            // checked.
            CardType selectedHSM = CardType.getCardTypeFromName(SignatureModule.getInstance().getKepHsmConfig().hsmType());

            NorverixSmartCard norverixSmartCard = new NorverixSmartCard(selectedHSM);

            long[] slotList = norverixSmartCard.getSmartCard().getSlotList();

            String argOne = args[0];

            // slotID is matched regardless of case; any other first argument is taken as the path
            // of the file to sign.
            if (!argOne.equalsIgnoreCase("slotID")) {

                // Signing needs all four arguments. With fewer, the IllegalArgumentException is
                // not one of the caught types and leaves main.
                if (args.length < 4) {
                    throw new IllegalArgumentException("Göndermiş olduğunuz parametreler eksik");
                }

                String fileType = args[1];
                String signatureTYpe = args[2];
                // Boolean.valueOf accepts true in any letter case and yields false for every other
                // text, so TRUE includes the data while yes does not.
                boolean includeData = Boolean.valueOf(args[3]);

                File toBeSignedFile = new File(argOne);
                ESignatureType eSignatureType = ESignatureType.findEnumValue(signatureTYpe);
                // findEnumValue falls back to SMIME for an unrecognised file type, so one branch
                // of the signer chain below always assigns a signer.
                SignatureFileType signatureFileType = SignatureFileType.findEnumValue(fileType);
                System.out.println("Signature File Type: " + signatureFileType.getName());
                System.out.println("Signature Type: " + eSignatureType.name());

                String currentSlotLabel = SignatureModule.getInstance().getKepHsmConfig().slotLabel();
                // Both the configured label and the token label below are stripped on both sides.
                currentSlotLabel = StringUtils.strip(currentSlotLabel, null);
                // -1 marks that no slot has matched yet; the loop keeps the first slot whose label
                // fits.
                long slotID = -1;
                for (long slot : slotList) {
                    CK_TOKEN_INFO tokeInfo = norverixSmartCard.getSmartCard().getTokenInfo(slot);
                    // The PKCS#11 token label is a fixed-width, blank-padded character array. A
                    // token labelled KEP1 therefore arrives as KEP1 followed by spaces and only
                    // equals a configured KEP1 after stripping.
                    String slotLabel = StringUtils.strip(String.valueOf(tokeInfo.label), null);
                    // The configured label must be non-null here, since it is the receiver of
                    // equals.
                    if (currentSlotLabel.equals(slotLabel)) {
                        slotID = slot;
                        System.out.println("SlotID: " + slotID);
                        break;
                    }
                }


                if (slotID == -1) {
                    // No slot carries the configured label, so signing stops before any session is
                    // opened.
                    throw new SmartCardException("Invalid slot id value.");
                }

                String hsmPin = SignatureModule.getInstance().getKepHsmConfig().pin();

                // The session on the matched slot must be open before certificates can be read
                // from it.
                norverixSmartCard.openSession(slotID);

                List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();

                System.out.println("Certificate Count:" + eCertificateList.size());

                ECertificate certificate = null;

                if (eCertificateList.size() > 0) {

                    for (ECertificate cert : eCertificateList) {
                        // Serials are compared as hex text ignoring case, so a configured 0a1b
                        // matches 0A1B. A missing configured serial matches nothing and leads to
                        // the exception below.
                        if (cert.getSerialNumberHex().equalsIgnoreCase(SignatureModule.getInstance().getKepHsmConfig().certificateSerial())) {
                            certificate = cert;
                            break;
                        }
                    }

                    if (certificate != null) {

                        System.out.println("Certificate:" + certificate.getSubject().stringValue());
                        // The PIN is sent only once a matching certificate has been found.
                        norverixSmartCard.login(hsmPin);
                        // The returned value is not kept. The sign call below takes the signer and
                        // certificate from getSelectedSigner and getSelectedCertificate, so this
                        // call must come before it.
                        norverixSmartCard.getSigner(certificate, SignatureModule.getInstance().getKepSignatureConfig().signatureAlg());

                        ISignable signable = new SignableFile(toBeSignedFile);

                        INorverixSigner norverixSigner = null;

                        // All four signer types receive the same four configuration objects; only
                        // the class differs.
                        if (SignatureFileType.CADES.equals(signatureFileType)) {
                            norverixSigner = new NorverixCadesSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                                    SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(),
                                    SignatureModule.getInstance().getKepPdfSignatureConfig());
                        } else if (SignatureFileType.XADES.equals(signatureFileType)) {
                            norverixSigner = new NorverixXadesSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                                    SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(),
                                    SignatureModule.getInstance().getKepPdfSignatureConfig());
                        } else if (SignatureFileType.PADES.equals(signatureFileType)) {
                            norverixSigner = new NorverixPadesSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                                    SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(),
                                    SignatureModule.getInstance().getKepPdfSignatureConfig());
                        } else if (SignatureFileType.SMIME.equals(signatureFileType)) {
                            norverixSigner = new NorverixMimeSigner(SignatureModule.getInstance().getKepSignatureConfig(),
                                    SignatureModule.getInstance().getKepNorverixApiConfig(), SignatureModule.getInstance().getTimestampConfig(),
                                    SignatureModule.getInstance().getKepPdfSignatureConfig());
                        }

                        byte[] signature = norverixSigner.sign(SignatureTypeUtils.getESignatureType(eSignatureType), signable,
                                norverixSmartCard.getSelectedSigner(), norverixSmartCard.getSelectedCertificate(), Boolean.valueOf(includeData));

                        // The output name appends the format's extension to the input path, so
                        // report.pdf signed as CADES becomes report.pdf.p7s.
                        File signedFile = new File(argOne + "." + signatureFileType.getExtension());
                        // Commons IO creates missing parent directories and overwrites an existing
                        // file of that name.
                        FileUtils.writeByteArrayToFile(signedFile, signature);
                    } else {
                        throw new ESYAException("Serial numarasına ait HSM'de sertifika bulunamadı. Serial: " + SignatureModule.getInstance().getKepHsmConfig().certificateSerial());
                    }
                } else {
                    throw new ESYAException("HSM'de sertifika bulunamadı.");
                }

            } else {
                // Listing mode opens a session on every slot without logging in. For each slot it
                // prints the label, and for each signature certificate it prints the subject, hex
                // serial, and validity start and end.
                for (final long slot : slotList) {
                    System.out.println("Slot ID: " + slot);

                    CK_TOKEN_INFO tokeInfo = norverixSmartCard.getSmartCard().getTokenInfo(slot);
                    String slotLabel = StringUtils.strip(String.valueOf(tokeInfo.label), null);
                    System.out.println("Slot Label: " + slotLabel);

                    norverixSmartCard.openSession(slot);

                    List<ECertificate> eCertificateList = norverixSmartCard.getSignatureECertificates();
                    if (eCertificateList.size() > 0) {

                        for (ECertificate certificate : eCertificateList) {
                            System.out.println("Sertifika Subject: " + certificate.getSubject().stringValue());
                            System.out.println("Sertifika Serial: " + certificate.getSerialNumberHex());
                            System.out.println("Sertifika Başlangıç Tarihi: " + certificate.getNotBefore().getTime().toString());
                            System.out.println("Sertifika Bitiş Tarihi: " + certificate.getNotAfter().getTime().toString());
                        }

                    } else {
                        System.out.println("Sertifika bulunamadı.");
                    }
                    System.out.println("------------------------------------------------------------");
                }
            }
            // A successful run returns here and so never reaches the exit below.
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ESYAException e) {
            e.printStackTrace();
        } catch (PKCS11Exception e) {
            e.printStackTrace();
        } catch (KepSignatureException e) {
            e.printStackTrace();
        } catch (AlreadySignedDataException e) {
            e.printStackTrace();
        }
        // This point is reached only after a caught exception. In listing mode the process still
        // ends normally.
        if (!args[0].equalsIgnoreCase("slotID")) {
            System.exit(1);
        }
    }
}
